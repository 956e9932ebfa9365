package com.apptimize;

import android.os.Message;

class qn extends Settings2 {
    final Message val$msg;
    final MessageHandler this$0;

    qn(MessageHandler owner, Message message) {
        this.this$0 = owner;
        this.val$msg = message;
    }

    @Override
    public void run() {
        this.this$0.processMessage(this.val$msg);
    }
}
