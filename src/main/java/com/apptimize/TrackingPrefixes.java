/*
 * Builds an unmodifiable map, once when the class loads, from each one-character v3 prefix to its
 * TrackingType. Types whose prefix is not exactly one character, CUSTOM among them, are left out,
 * so looking up a name's first character never yields CUSTOM.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the tracking type of a metric name by its first character (the type's v3 prefix).
 */
final class TrackingPrefixes {
    static final Map<String, TrackingType> byPrefix;

    static {
        Map<String, TrackingType> map = new HashMap<String, TrackingType>();
        for (TrackingType type : TrackingType.values()) {
            // If two types shared a prefix, the later enum constant would overwrite the earlier
            // one; the constants shown all use different prefixes.
            if (type.getV3Prefix().length() == 1) {
                map.put(type.getV3Prefix(), type);
            }
        }
        byPrefix = Collections.unmodifiableMap(map);
    }

    private TrackingPrefixes() {
    }
}
