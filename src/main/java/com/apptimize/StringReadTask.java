package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the anonymous user id on the SDK thread.
 */
class StringReadTask extends Settings2 {
    final StringVariable variable;
    final AtomicReference<String> holder;

    StringReadTask(StringVariable variable, AtomicReference<String> holder) {
        this.variable = variable;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (Apptimize.t == null) {
            Log.warn(Apptimize.j, "getApptimizeAnonUserId before setup");
            return;
        }
        holder.set(Apptimize.t.getSessionId());
    }
}
