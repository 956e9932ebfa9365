package com.apptimize;

import org.json.JSONObject;

class MessageTask extends Settings2 {
    final JSONObject val$message;
    final PayloadListener this$1;

    MessageTask(PayloadListener messageHandler, JSONObject jSONObject) {
        super();
        this.this$1 = messageHandler;
        this.val$message = jSONObject;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$1.this$0.processPayload(this.val$message);
    }
}
