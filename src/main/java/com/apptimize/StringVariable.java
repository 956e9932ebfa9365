/*
 * Resolves a string setting through StringReadTask, returning null unless the task stores a value
 * before Dispatcher.execute returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariable extends Settings<String> {
    @Override
    public String resolve() {
        AtomicReference<String> result = new AtomicReference<String>(null);
        Dispatcher.execute(new StringReadTask(this, result));
        return result.get();
    }
}
