package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of a target that may be called by name, and binds them to the worker they run on.
 */
class DispatcherBuilder {
    final Object target;
    final Map<String, Method> methods = new HashMap<String, Method>();
    Worker worker;

    DispatcherBuilder(Object target) {
        this.target = target;
    }

    DispatcherBuilder add(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    DispatcherBuilder build(Worker worker) {
        this.worker = worker;
        return this;
    }
}
