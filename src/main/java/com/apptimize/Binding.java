/*
 * Connects one receiver to the cross-process message flow under a name. Local calls go out through
 * invoke and saved checksums through publish, both via the registry. Calls arriving from other
 * processes are applied by reflection through the method map, and the receiver's checksum after
 * the call is returned so the caller can compare states.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Links a {@link Receiver} to the other processes of the app: its state-changing calls are sent out by name, and
 * calls received from elsewhere are applied to it through the bound methods.
 */
class Binding {
    private static final String TAG = Binding.class.getSimpleName();

    private final Receiver target;
    private final BindingRegistry registry;
    private final String name;
    private final Map<String, Method> methods;

    Binding(Receiver target, BindingRegistry registry, String name, Map<String, Method> methods) {
        this.target = target;
        this.registry = registry;
        this.name = name;
        // The method map is copied, so the caller's map can change later without affecting this
        // binding.
        this.methods = new HashMap<String, Method>(methods);
    }

    Receiver getReceiver() {
        return this.target;
    }

    /** The receiver made this call locally; its state checksum is now {@code checksum}. */
    void invoke(String methodName, long checksum, Object... args) {
        this.registry.send(this.name, methodName, checksum, args);
    }

    /** The receiver saved its state with this checksum. */
    void publish(long checksum) {
        this.registry.publish(this.name, checksum);
    }

    /** Applies a call received from another process; returns the resulting checksum. */
    long applyCall(String methodName, Object[] args) {
        // An unknown method name is only logged; the call is skipped, but the current checksum is
        // still returned.
        Method method = this.methods.get(methodName);
        if (method == null) {
            Log.warn(TAG, "No method " + methodName + " bound for " + this.name);
        } else {
            try {
                // The arguments must fit the bound method's parameters, since they are passed
                // straight to Method.invoke.
                method.invoke(this.target, args);
            } catch (IllegalAccessException e) {
                Log.error(TAG, "Could not apply " + methodName + " to " + this.name, e);
            } catch (InvocationTargetException e) {
                // The cause is logged because it is the exception the receiver itself threw, not
                // the reflection wrapper.
                Log.error(TAG, "Could not apply " + methodName + " to " + this.name, e.getCause());
            }
        }
        // The checksum is read even after a failed or skipped call, so callers always get the
        // receiver's present state.
        return this.target.checksum();
    }
}
