/*
 * Forwards one JSON payload to the activity tracker's processPayload, reaching the tracker through
 * the listener that created this task.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageTask extends BaseRunnable {
    final JSONObject message;
    final PayloadListener payloadListener;

    MessageTask(PayloadListener messageHandler, JSONObject message) {
        super();
        this.payloadListener = messageHandler;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.payloadListener.activityTracker.processPayload(this.message);
    }
}
