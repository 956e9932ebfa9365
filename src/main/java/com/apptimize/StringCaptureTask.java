package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the customer user id on the SDK thread.
 */
class StringCaptureTask extends Settings2 {
    final StringCaptureResolver resolver;
    final AtomicReference<String> holder;

    StringCaptureTask(StringCaptureResolver resolver, AtomicReference<String> holder) {
        this.resolver = resolver;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (Apptimize.t == null) {
            Log.warn(Apptimize.j, "getCustomerUserId before setup");
            return;
        }
        holder.set(Apptimize.t.getUserId());
    }
}
