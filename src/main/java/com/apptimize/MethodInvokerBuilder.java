/*
 * Gathers name-to-Method pairs for one target and builds a MethodInvoker from them; each build
 * gets its own copy of the pairs.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of a target object that may be invoked by name on the SDK dispatcher.
 */
class MethodInvokerBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    MethodInvokerBuilder(Object target) {
        this.target = target;
    }

    MethodInvokerBuilder withMethod(String name, Method method) {
        // Made accessible here so that private methods can be invoked later; a repeated name
        // replaces the earlier method.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodInvoker build(Dispatcher dispatcher) {
        return new MethodInvoker(target, methods, dispatcher);
    }
}
