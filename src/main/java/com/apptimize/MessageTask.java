package com.apptimize;

import org.json.JSONObject;

class MessageTask extends Settings2 {
    final JSONObject val$message;
    final MessageHandler this$1;

    MessageTask(MessageHandler messageHandler, JSONObject jSONObject) {
        super();
        this.this$1 = messageHandler;
        this.val$message = jSONObject;
    }

    @Override // java.lang.Runnable
    public void run() {
        ActivityTracker.access$3900(this.this$1.this$0, this.val$message);
    }
}
