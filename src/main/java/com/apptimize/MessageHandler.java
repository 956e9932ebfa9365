/*
 * Receives hub messages on its looper, copies each one and hands it to the task dispatcher, where
 * processMessage switches on the code: 1 compares a binding's saved checksum with its receiver's
 * current one, 2 replays a call from another process, and 5 pauses every binding.
 */
package com.apptimize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

/**
 * A process's end of the hub link: applies the calls other processes made, reloads bindings whose saved checksum
 * differs, and saves every binding when the hub says the app was paused.
 */
class MessageHandler extends Handler {
    static final String TAG = MessageHandler.class.getSimpleName();

    final BindingRegistry registry;

    MessageHandler(BindingRegistry registry, Looper looper) {
        super(looper);
        this.registry = registry;
    }

    @Override
    public void handleMessage(Message msg) {
        // The Looper recycles msg once handleMessage returns, so the later task must read a copy
        // made with Message.obtain.
        TaskDispatcher.dispatch(TAG, new HandleMessageRunnable(this, Message.obtain(msg)));
    }

    void processMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1: {
                String key = data.getString(ProcessMessageHub.STRINGS[5]);
                Binding binding = registry.getBinding(key);
                if (binding != null) {
                    // Both checksums go to the runnable, which decides on a reload; a key with no
                    // binding is ignored.
                    new ChecksumCheckRunnable(this, key, data.getLong(ProcessMessageHub.STRINGS[6]), binding.getReceiver().checksum()).run();
                }
                break;
            }
            case 2: {
                Binding binding = registry.getBinding(data.getString(ProcessMessageHub.STRINGS[9]));
                // Calls stamped with this process's own pid are skipped, so a process never
                // replays the calls it sent itself.
                if (binding != null && data.getInt(ProcessMessageHub.STRINGS[13]) != Process.myPid()) {
                    binding.applyCall(data.getString(ProcessMessageHub.STRINGS[8]), (Object[]) data.getSerializable(ProcessMessageHub.STRINGS[11]));
                }
                break;
            }
            case 5:
                registry.pauseAll();
                break;
            default:
                Log.debug(TAG, "Hub message " + msg.what);
                break;
        }
    }
}
