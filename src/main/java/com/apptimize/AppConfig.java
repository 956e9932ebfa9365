/*
 * The given map is copied once at construction into a read-only map, so later changes to the
 * caller's map are not seen. get and contains both answer from that copy. This lets a caller tell
 * a key mapped to null (contains is true, get is null) from an absent key.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app-level config attributes given at setup: the attribute source of every evaluation context and the
 * values stored under the CONFIG attribute scope on each refresh.
 * The static flags are control-flow switches that the compiled code reads; they stay false.
 */
class AppConfig implements AttributeSource {
    static boolean controlFlag;
    static boolean toggled;
    static boolean toggle;

    private final Map<String, Object> values;

    AppConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(values));
    }

    Map<String, Object> getValues() {
        return values;
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean contains(String key) {
        return values.containsKey(key);
    }
}
