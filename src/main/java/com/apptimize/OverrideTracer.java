/*
 * One static call logs the binding name and the method that wrote the property at debug level.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Logs where the app wrote a property that a change had set (with DebugFlags.traceOverrides).
 */
final class OverrideTracer {
    private static final String TAG = OverrideTracer.class.getSimpleName();

    private OverrideTracer() {
    }

    static void trace(PropertyBinding binding, Method method) {
        // The new Throwable is only logged, not thrown, so that the log records the stack at the
        // point where the app wrote the property.
        Log.debug(TAG, binding.getName() + " overridden by " + method, new Throwable());
    }
}
