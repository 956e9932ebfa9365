package com.apptimize;

import org.json.JSONObject;

class MessageTask extends BaseRunnable {
    final JSONObject message;
    final PayloadListener payloadListener;

    MessageTask(PayloadListener messageHandler, JSONObject jSONObject) {
        super();
        this.payloadListener = messageHandler;
        this.message = jSONObject;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.payloadListener.activityTracker.processPayload(this.message);
    }
}
