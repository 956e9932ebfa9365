/*
 * Resolves a boolean variable through a dispatched task that reads the name and options from this
 * resolver.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableResolver extends Settings<Boolean> {

    final String name;
    final ApptimizeOptions options;

    BooleanVariableResolver(String name, ApptimizeOptions options) {
        super();
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean resolve() {
        // Starts at false, so false comes back unless the task has stored a value by the time
        // execute returns.
        final AtomicBoolean holder = new AtomicBoolean(false);
        Dispatcher.execute(new BooleanVariableTask(this, holder));
        return holder.get();
    }
}
