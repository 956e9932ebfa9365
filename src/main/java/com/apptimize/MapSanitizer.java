/*
 * Rewrites, in place, each top-level map value that is a whole-number Double or Float into the
 * equal Long, so 3.0 and 3 read back alike.
 */
package com.apptimize;

import java.util.Map;

/**
 * Normalises the values of a map read from JSON: whole-number doubles and floats become longs.
 */
final class MapSanitizer {

    private MapSanitizer() {
    }

    static void sanitize(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // 3.0 becomes 3L, but 2.5 and NaN stay as they are because their long value differs
            // from the double value.
            if ((value instanceof Double || value instanceof Float)
                    && ((Number) value).doubleValue() == ((Number) value).longValue()) {
                entry.setValue(((Number) value).longValue());
            }
        }
    }
}
