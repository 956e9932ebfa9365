/*
 * Hands a stored Android Message to its MessageHandler's processMessage on whichever thread
 * executes this task.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageRunnable extends BaseRunnable {

    final MessageHandler owner;
    final Message msg;

    ForwardMessageRunnable(MessageHandler owner, Message message) {
        this.owner = owner;
        this.msg = message;
    }

    @Override
    public void run() {
        owner.processMessage(msg);
    }
}
