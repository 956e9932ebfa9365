/*
 * Defers one Message to its MessageHandler: run calls processMessage with the captured message on
 * whichever thread executes this task.
 */
package com.apptimize;

import android.os.Message;

class ProcessMessageRunnable extends BaseRunnable {
    final Message msg;
    final MessageHandler messageHandler;

    ProcessMessageRunnable(MessageHandler owner, Message message) {
        this.messageHandler = owner;
        this.msg = message;
    }

    @Override
    public void run() {
        this.messageHandler.processMessage(this.msg);
    }
}
