/*
 * Returns null for every key, so comparisons see no fallback value.
 */
package com.apptimize;

/**
 * The values a map comparison uses for keys the compared map lacks; this one has none.
 */
class FallbackValues {

    Object get(String key) {
        return null;
    }
}
