/*
 * Holds a read-only copy of the list of override maps; the maps themselves are shared with the
 * caller, so changes to them show through.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The attribute override maps that targeting reads (each map is one set of attribute values).
 */
class OverrideSource {
    private final List<Map<String, Object>> overrides;

    OverrideSource(List<Map<String, Object>> overrides) {
        this.overrides = Collections.unmodifiableList(new ArrayList<Map<String, Object>>(overrides));
    }

    List<Map<String, Object>> getOverrides() {
        return overrides;
    }
}
