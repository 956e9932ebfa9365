/*
 * Holds a fixed name-to-Method table for one target; post looks up the name on the calling thread
 * and, if it finds it, queues a task on the background queue that invokes the method reflectively
 * and logs any failure.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Invokes a named method of its target on the SDK dispatcher: a call made on another thread is posted there.
 */
class MethodInvoker {
    private static final String TAG = MethodInvoker.class.getSimpleName();

    private final Object target;
    private final Map<String, Method> methods;
    private final Dispatcher dispatcher;

    MethodInvoker(Object target, Map<String, Method> methods, Dispatcher dispatcher) {
        this.target = target;
        // The table is copied, so later changes to the builder's map do not reach this invoker.
        this.methods = Collections.unmodifiableMap(new HashMap<String, Method>(methods));
        this.dispatcher = dispatcher;
    }

    /**
     * Posts the invocation of the method registered under the given name, with the given arguments.
     */
    void post(final String name, final Object... args) {
        final Method method = methods.get(name);
        // An unregistered name only logs a warning and queues nothing.
        if (method == null) {
            Log.warn(TAG, name);
            return;
        }
        dispatcher.post(DispatchQueue.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                invoke(method, args);
            }
        });
    }

    private void invoke(Method method, Object[] args) {
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            Log.error(TAG, method.getName(), e);
        } catch (InvocationTargetException e) {
            // The method's own exception is unwrapped so that the log shows the real cause.
            Log.error(TAG, method.getName(), e.getCause());
        }
    }
}
