/*
 * Lazily creates one started HandlerThread per process and hands out its Looper, so the hub and
 * the message handler share a single background thread.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The thread that runs the message hub and the process's message handler.
 */
final class MessageSourceFactory {
    private static MessageSourceFactory instance;

    private final HandlerThread thread;

    private MessageSourceFactory() {
        this.thread = new HandlerThread(MessageSourceFactory.class.getSimpleName());
        // Because the thread is started here, getLooper waits for a prepared looper instead of
        // returning null.
        this.thread.start();
    }

    static synchronized MessageSourceFactory getInstance() {
        if (instance == null) {
            instance = new MessageSourceFactory();
        }
        return instance;
    }

    Looper getLooper() {
        return this.thread.getLooper();
    }
}
