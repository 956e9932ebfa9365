/*
 * Task that, run on the SDK thread, stores the engine's anonymous user id in the shared
 * AtomicReference for the waiting caller. Before setup it only logs a warning and leaves the
 * holder unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the anonymous user id on the SDK thread.
 */
class StringReadTask extends BaseRunnable {
    final StringVariable variable;
    final AtomicReference<String> holder;

    StringReadTask(StringVariable variable, AtomicReference<String> holder) {
        this.variable = variable;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            Log.warn(Apptimize.TAG, "getApptimizeAnonUserId before setup");
            return;
        }
        holder.set(Apptimize.engine.getAnonUserId());
    }
}
