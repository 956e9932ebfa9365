/*
 * Equality helpers that accept null on either side; matches and mapsEqual also treat values of
 * different types as equal by number value or by string form.
 */
package com.apptimize;

import java.util.Map;

/**
 * Null-safe comparisons.
 */
final class ObjectUtils {

    private ObjectUtils() {
    }

    static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** same keys, and matching values under each */
    static boolean mapsEqual(Map<String, Object> first, Map<String, Object> second) {
        if (first == null || second == null) {
            // Two nulls are equal, while exactly one null is not.
            return first == second;
        }
        if (!first.keySet().equals(second.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : first.entrySet()) {
            if (!matches(entry.getValue(), second.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** equal values; numbers match by numeric value, other values by their string form */
    static boolean matches(Object first, Object second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.equals(second)) {
            return true;
        }
        if (first instanceof Number && second instanceof Number) {
            // Integer 3 and Long 3 match as 3.0, and longs that round to the same double also
            // match.
            return ((Number) first).doubleValue() == ((Number) second).doubleValue();
        }
        // Mixed types fall back to strings, so the String "3" matches Integer 3 and "true" matches
        // Boolean.TRUE.
        return first.toString().equals(second.toString());
    }
}
