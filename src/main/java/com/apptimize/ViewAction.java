/*
 * Immutable trigger description built from a ValueMap through the map's JSON form.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A view action of a config set: when the trigger happens on the view at the path, the goal event is
 * tracked.
 */
class ViewAction {
    private static final String PATH = "path";
    private static final String TRIGGER = "trigger";
    private static final String EVENT = "event";

    private final JSONArray path;
    private final String trigger;
    private final String event;

    private ViewAction(JSONArray path, String trigger, String event) {
        this.path = path;
        this.trigger = trigger;
        this.event = event;
    }

    static ViewAction fromValues(ValueMap values) {
        JSONObject json = values.toJson();
        // The opt getters never throw: a missing path gives null, and a missing trigger or event
        // gives an empty string.
        return new ViewAction(json.optJSONArray(PATH), json.optString(TRIGGER), json.optString(EVENT));
    }

    JSONArray getPath() {
        return path;
    }

    String getTrigger() {
        return trigger;
    }

    String getEvent() {
        return event;
    }
}
