/*
 * Decodes a string into a JSONArray; malformed text throws a JSONException to the caller.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayAdapter implements TypeAdapter<JSONArray> {

    @Override
    public JSONArray decode(String value) throws JSONException {
        return new JSONArray(value);
    }
}
