/*
 * Parses a JSON object with key, target and value into an entry with public final fields; the
 * value must parse as a Variable.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forced value: the variable of a key, and the variant it belongs to.
 */
public class OverrideEntry {
    public final String key;
    public final Action target;
    public final Variable value;

    OverrideEntry(String key, Action target, Variable value) {
        this.key = key;
        this.target = target;
        this.value = value;
    }

    public static OverrideEntry fromJson(JSONObject json) throws JSONException {
        // No client is passed for the value or the target. A value that parses as a non-Variable
        // entry is rejected with a JSONException, and a missing key or target also throws.
        PageEntry value = PageEntry.parse(json.getJSONObject("value"), null);
        if (!(value instanceof Variable)) {
            throw new JSONException("value");
        }
        return new OverrideEntry(json.getString("key"), Action.fromJson(json.getJSONObject("target"), null),
                (Variable) value);
    }
}
