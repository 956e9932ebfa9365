/*
 * Holds a named double setting with a default value and resolves it through a read task.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariable extends Settings<Double> {
    final String varName;
    final ApptimizeOptions options;
    final double defaultValue;

    DoubleVariable(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double resolve() {
        // The reference starts at the default, so resolve returns the default unless
        // DoubleReadTask stores a value before Dispatcher.execute returns.
        AtomicReference<Double> result = new AtomicReference<Double>(defaultValue);
        Dispatcher.execute(new DoubleReadTask(this, result));
        return result.get();
    }
}
