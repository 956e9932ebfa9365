/*
 * Records the id of the SDK run an entry came from, with JSON conversion under the single key
 * "id"; getString makes a missing id throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The run of the SDK (Validation.current()) an entry was recorded in.
 */
public class EntryOrigin {
    public final String id;

    EntryOrigin(String id) {
        this.id = id;
    }

    public static EntryOrigin fromJson(JSONObject json) throws JSONException {
        return new EntryOrigin(json.getString("id"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        return json;
    }
}
