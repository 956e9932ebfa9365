/*
 * Abstract base for events written as JSON: each subclass supplies its event name and adds its own
 * fields to the JSONObject it is given.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event sent as JSON: its name, the time it was made at, and the fields its kind adds.
 */
public abstract class JsonEvent {
    static boolean toggle;

    protected JsonEvent(long timeAtInitInMS, double timeAtInitOffsetInMS) {
    }

    protected abstract void addToJson(JSONObject json) throws JSONException;

    protected abstract String getEventName();
}
