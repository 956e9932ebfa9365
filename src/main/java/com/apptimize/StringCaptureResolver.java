/*
 * Resolves a string by running a task against this resolver.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringCaptureResolver extends Settings<String> {

    @Override
    public String resolve() {
        // Returns null unless the task has stored a string by the time execute returns.
        final AtomicReference<String> holder = new AtomicReference<String>(null);
        Dispatcher.execute(new StringCaptureTask(this, holder));
        return holder.get();
    }
}
