/*
 * Process-wide map from each key to every variable declared under it, in declaration order. Both
 * methods lock the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every dynamic variable the app declared, by key (one key may be declared more than once).
 */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<String, List<ApptimizeVar>>();

    private VariableRegistry() {
    }

    static synchronized void register(String key, ApptimizeVar<?> variable) {
        List<ApptimizeVar> list = variables.get(key);
        if (list == null) {
            list = new ArrayList<ApptimizeVar>();
            variables.put(key, list);
        }
        // No duplicate check is made, so registering the same object twice lists it twice.
        list.add(variable);
    }

    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            // Each list is copied, so callers can iterate the result while other threads keep
            // registering.
            copy.put(entry.getKey(), new ArrayList<ApptimizeVar>(entry.getValue()));
        }
        return copy;
    }
}
