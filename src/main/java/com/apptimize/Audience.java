/*
 * Holds an audience's conditions as an unmodifiable list, parsed from and written back to the
 * "audience" array of a JSON object. fromJson parses each array entry through Condition.parse with
 * the client, and writeTo puts them back through Condition.toJsonArray.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The targeting conditions of a definition or a payload: all of them must match.
 */
public class Audience {
    private static final String KEY = "audience";

    private final List<Condition> conditions;

    Audience(List<Condition> conditions) {
        // The caller's list is copied, so later changes to it do not reach this audience.
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    public static Audience fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        return new Audience(parseConditions(json.optJSONArray(KEY), client));
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void writeTo(JSONObject json) throws JSONException {
        // An empty audience writes no key, and reading that JSON back gives an empty audience
        // again, because optJSONArray returns null for a missing key.
        if (!conditions.isEmpty()) {
            json.put(KEY, Condition.toJsonArray(conditions));
        }
    }

    static List<Condition> parseConditions(JSONArray array, ApptimizeClient client) throws JSONException {
        List<Condition> conditions = new ArrayList<Condition>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException when an entry is not an object, and that
                // aborts the whole parse.
                conditions.add(Condition.parse(array.getJSONObject(i), client));
            }
        }
        return conditions;
    }
}
