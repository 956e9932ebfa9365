/*
 * Static holder for a random id generated once when the class loads, the registered remote image
 * cache, and two small checks on parsed values. The cache field is volatile, so a cache registered
 * on one thread is seen by the others.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Checks on parsed values, the id of this run of the SDK, and the remote image cache the SDK registered.
 */
final class Validation {
    private static final String CURRENT = UUID.randomUUID().toString();
    private static volatile RemoteImageCache imageCache;

    private Validation() {
    }

    /** the entries whose values are of the given class */
    static <T> Map<String, T> castValues(Map<String, Object> map, Class<T> type) {
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // isInstance is false for null, so null values are dropped too: {a:1, b:"x", c:null}
            // with Integer.class gives {a:1}.
            if (type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        // Counts the non-null arguments: (x, null, y) gives 2, and no arguments give 0.
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    /** the id of this process's run of the SDK: states and entries are stamped with it */
    static String current() {
        return CURRENT;
    }

    static void register(RemoteImageCache cache) {
        imageCache = cache;
    }

    /** the cache given to register, null before */
    static RemoteImageCache getImageCache() {
        return imageCache;
    }
}
