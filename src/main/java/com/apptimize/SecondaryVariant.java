/*
 * Appends this variant's JSON to the array under ActionListParser.keys[5] of a results object,
 * creating that array on first use.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change of a config set's second list.
 */
public class SecondaryVariant extends Variant {

    public SecondaryVariant(JSONObject value) {
        super(value);
    }

    @Override
    public void appendEntry(JSONObject results) throws JSONException {
        JSONArray values = results.optJSONArray(ActionListParser.keys[5]);
        // A missing value, or a value that is not an array, at that key is replaced by a new empty
        // array, so later entries land in that one array.
        if (values == null) {
            values = new JSONArray();
            results.put(ActionListParser.keys[5], values);
        }
        values.put(toJson());
    }
}
