/*
 * Gives each distinct Method a stable int id, its index in a shared list that only grows, and maps
 * ids back; both calls lock the class.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Numbers the hooked methods: the hook backend calls back with the id a method was registered under.
 */
final class MethodIds {
    private static final List<Method> methods = new ArrayList<Method>();

    private MethodIds() {
    }

    static synchronized int add(Method method) {
        // A Method already in the list keeps its id, so adding a, b and then a again yields 0, 1
        // and 0.
        int id = methods.indexOf(method);
        if (id < 0) {
            methods.add(method);
            id = methods.size() - 1;
        }
        return id;
    }

    static synchronized Method lookup(Long id) {
        // A null, negative or unassigned id gives null instead of an exception.
        if (id == null || id < 0 || id >= methods.size()) {
            return null;
        }
        return methods.get(id.intValue());
    }
}
