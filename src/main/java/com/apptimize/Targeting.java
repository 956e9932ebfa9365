/*
 * Immutable holder for targeting rules that leaves the JSON values uninterpreted. fromJson turns
 * the array into a list through JsonUtils.toList, and toJson turns the list back through
 * JsonUtils.toJsonArray.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The targeting rules of a payload, kept as they came (JSON values) and written back unchanged.
 */
public class Targeting {
    private final List<Object> rules;

    Targeting(List<Object> rules) {
        // Copied and wrapped, so getRules returns a list that no caller can change and that
        // ignores later edits to the argument.
        this.rules = Collections.unmodifiableList(new ArrayList<Object>(rules));
    }

    public static Targeting empty() {
        return new Targeting(Collections.emptyList());
    }

    public static Targeting fromJson(JSONArray json) throws JSONException {
        return new Targeting(JsonUtils.toList(json));
    }

    public List<Object> getRules() {
        return rules;
    }

    public JSONArray toJson() throws JSONException {
        return JsonUtils.toJsonArray(rules);
    }
}
