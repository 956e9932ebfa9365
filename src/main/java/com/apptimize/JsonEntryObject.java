/*
 * Builds a JSONObject from a JsonEntry: the origin as nested JSON, then the key and the value,
 * each under its name in JsonEntry.STRINGS.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON of a JsonEntry, under the keys JsonEntry.fromJson reads.
 */
class JsonEntryObject extends JSONObject {

    JsonEntryObject(JsonEntry entry) throws JSONException {
        put(JsonEntry.STRINGS[0], entry.origin.toJson());
        put(JsonEntry.STRINGS[1], entry.key);
        put(JsonEntry.STRINGS[2], entry.value);
    }
}
