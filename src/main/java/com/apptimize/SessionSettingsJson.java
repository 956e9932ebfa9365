/*
 * A JSONObject whose only field, appKey, is the sdkKey of the callback's owner.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session settings sent in the live-editor hello: the app key.
 */
class SessionSettingsJson extends JSONObject {
    SessionSettingsJson(SessionCallback callback) throws JSONException {
        put("appKey", callback.owner.sdkKey);
    }
}
