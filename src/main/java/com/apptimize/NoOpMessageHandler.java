package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

/**
 * A no-op version of the message handler.
 */
public class NoOpMessageHandler extends BaseMessageHandler {

    private Messenger messenger = null;

    @Override
    public void onValueChanged(String cbKey, long newValueId) {
        // Do nothing!
    }

    // Stub out the messenger
    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new Handler());
        }

        return messenger;
    }

    @Override
    public void handleUpdate(Message msg) {
        // Stub for parent API
    }

    @Override
    public void cacheAndBroadcast(Message msg) {
        // Stub for parent API
    }
}
