package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event sent as JSON: its name, the time it was made at, and the fields its kind adds.
 */
public abstract class JsonEvent {
    static boolean toggle;

    private final long timeAtInitInMS;
    private final double timeAtInitOffsetInMS;

    protected JsonEvent(long timeAtInitInMS, double timeAtInitOffsetInMS) {
        this.timeAtInitInMS = timeAtInitInMS;
        this.timeAtInitOffsetInMS = timeAtInitOffsetInMS;
    }

    protected abstract void addToJson(JSONObject json) throws JSONException;

    protected abstract String getEventName();

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", getEventName());
        json.put("time", this.timeAtInitInMS);
        json.put("offset", this.timeAtInitOffsetInMS);
        addToJson(json);
        return json;
    }
}
