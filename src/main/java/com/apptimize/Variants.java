/*
 * Immutable list of override conditions, read from and written to the "overrides" key. The
 * constructor copies the caller's list, so later changes to that list do not leak in.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The override conditions of a definition or a payload: one matching condition lets the node through
 * whatever its audience says.
 */
public class Variants {
    private static final String KEY = "overrides";

    private final List<Condition> conditions;

    Variants(List<Condition> conditions) {
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    public static Variants fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        return new Variants(Audience.parseConditions(json.optJSONArray(KEY), client));
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void writeTo(JSONObject json) throws JSONException {
        // An empty list writes nothing, rather than an empty array.
        if (!conditions.isEmpty()) {
            json.put(KEY, Condition.toJsonArray(conditions));
        }
    }
}
