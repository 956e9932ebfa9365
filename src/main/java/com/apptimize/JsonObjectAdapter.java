/*
 * Decodes a string into a JSONObject, throwing a JSONException when the text is not a JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectAdapter implements TypeAdapter<JSONObject> {

    @Override
    public JSONObject decode(String value) throws JSONException {
        return new JSONObject(value);
    }
}
