/*
 * Base type for objects that serialize themselves into a JSONObject through toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that writes itself as JSON.
 */
public abstract class BaseJsonObject {

    public abstract JSONObject toJson() throws JSONException;
}
