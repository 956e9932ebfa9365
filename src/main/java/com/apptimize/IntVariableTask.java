/*
 * Resolves an integer dynamic variable from the resolver's name and default value, and stores the
 * result in the shared AtomicInteger for the caller to read after run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads an integer dynamic variable on the SDK thread.
 */
class IntVariableTask extends BaseRunnable {
    final IntVariableResolver resolver;
    final AtomicInteger holder;

    IntVariableTask(IntVariableResolver resolver, AtomicInteger holder) {
        this.resolver = resolver;
        this.holder = holder;
    }

    @Override
    public void run() {
        Object value = ApptimizeVar.resolve(new ApptimizeVar<Integer>(resolver.varName, ApptimizeVar.TYPE_INT, null, resolver.defaultValue));
        // A result that is not a Number leaves the holder untouched. Other Number types are
        // narrowed by intValue; for example, 3.9 becomes 3.
        if (value instanceof Number) {
            holder.set(((Number) value).intValue());
        }
    }
}
