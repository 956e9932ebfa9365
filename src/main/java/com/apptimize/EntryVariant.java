/*
 * Adds this variant's JSON to a shared list inside a results object.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change of a config set's main list (after its ListRecord).
 */
public class EntryVariant extends Variant {

    public EntryVariant(JSONObject value) {
        super(value);
    }

    @Override
    public void appendEntry(JSONObject results) throws JSONException {
        // The array under that key is created on first use, so repeated calls append to one array
        // in call order.
        JSONArray values = results.optJSONArray(ActionListParser.keys[2]);
        if (values == null) {
            values = new JSONArray();
            results.put(ActionListParser.keys[2], values);
        }
        values.put(toJson());
    }
}
