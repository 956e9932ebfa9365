/*
 * A predicate over String-keyed map entries; getDefault returns a filter whose matches is true for
 * every entry, including null.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean matches(Map.Entry<String, Object> entry);

    /**
     * The filter that accepts every attribute.
     */
    static EntryFilter getDefault() {
        return new EntryFilter() {
            @Override
            public boolean matches(Map.Entry<String, Object> entry) {
                return true;
            }
        };
    }
}
