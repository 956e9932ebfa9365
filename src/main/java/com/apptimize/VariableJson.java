/*
 * JSON object holding the variable's key, the given type and the wrapped value. The owner argument
 * is not used.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A declared dynamic variable as sent to the live editor.
 */
class VariableJson extends JSONObject {
    VariableJson(SyncManager owner, ApptimizeVar<?> variable, String type, Object value) throws JSONException {
        put("name", VariableAccessor.getKey(variable));
        put("type", type);
        put("value", JSONObject.wrap(value));
    }
}
