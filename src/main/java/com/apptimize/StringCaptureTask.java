/*
 * Task that, run on the SDK thread, stores the engine's customer user id in the shared
 * AtomicReference for the caller waiting on it. Before setup it only logs a warning and leaves the
 * holder unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the customer user id on the SDK thread.
 */
class StringCaptureTask extends BaseRunnable {
    final StringCaptureResolver resolver;
    final AtomicReference<String> holder;

    StringCaptureTask(StringCaptureResolver resolver, AtomicReference<String> holder) {
        this.resolver = resolver;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            Log.warn(Apptimize.TAG, "getCustomerUserId before setup");
            return;
        }
        holder.set(Apptimize.engine.getUserId());
    }
}
