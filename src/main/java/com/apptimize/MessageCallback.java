/*
 * Handler on the hub's looper that runs each incoming message synchronously through a dispatch
 * runnable on that looper's thread; codes the dispatch does not know end up in handleDefault,
 * which only logs them.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages sent to the hub and runs them on the hub (see {@link MessageDispatchRunnable}).
 */
class MessageCallback extends Handler {
    final ProcessMessageHub owner;

    MessageCallback(ProcessMessageHub owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageDispatchRunnable(this, msg).run();
    }

    void handleDefault(Message msg) {
        Log.warn(ProcessMessageHub.TAG, "Unknown hub message " + msg.what);
    }
}
