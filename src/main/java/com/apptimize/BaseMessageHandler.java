package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The message hub of the app's processes: receives the state-changing calls of every process and passes them on.
 */
abstract class BaseMessageHandler {
    /** Where processes send their messages. */
    public abstract Messenger getMessenger();

    /** Applies a call made in another process to this process. */
    public abstract void handleUpdate(Message msg);

    /** Passes a call on to every registered process and keeps it for processes that register later. */
    public abstract void cacheAndBroadcast(Message msg);

    /** Tells the other processes the saved checksum of a binding. */
    public abstract void onValueChanged(String key, long value);
}
