/*
 * The task wraps the variable's name in a throwaway boolean variable, resolves it through
 * ApptimizeVar.resolve, and stores the outcome in the caller's AtomicBoolean.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads a feature flag (a boolean variable that is off by default) on the SDK thread.
 */
class BooleanVariableTask extends BaseRunnable {
    final BooleanVariableResolver resolver;
    final AtomicBoolean holder;

    BooleanVariableTask(BooleanVariableResolver resolver, AtomicBoolean holder) {
        this.resolver = resolver;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The variable is built with the constructor, not a create method, so it is not
        // registered; the FALSE default is what comes back before setup.
        Object value = ApptimizeVar.resolve(new ApptimizeVar<Boolean>(resolver.name, ApptimizeVar.TYPE_BOOLEAN, null, Boolean.FALSE));
        // A null or non-Boolean value counts as false.
        holder.set(Boolean.TRUE.equals(value));
    }
}
