/*
 * Resolves a double dynamic variable from its name and default value, and puts the result in a
 * shared holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a double dynamic variable on the SDK thread.
 */
class DoubleReadTask extends BaseRunnable {
    final DoubleVariable variable;
    final AtomicReference<Double> holder;

    DoubleReadTask(DoubleVariable variable, AtomicReference<Double> holder) {
        this.variable = variable;
        this.holder = holder;
    }

    @Override
    public void run() {
        Object value = ApptimizeVar.resolve(new ApptimizeVar<Double>(variable.varName, ApptimizeVar.TYPE_DOUBLE, null, variable.defaultValue));
        // Any Number is accepted, so an Integer 3 is stored as 3.0. Any other result leaves the
        // holder unchanged.
        if (value instanceof Number) {
            holder.set(((Number) value).doubleValue());
        }
    }
}
