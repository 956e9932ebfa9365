package com.apptimize;

import java.util.EnumSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persisted form of the tracker's participation records (the PARTICIPATION scope).
 */
class ActionRecordHandler implements VariableStore.Variable<JSONObject> {
    static final Set<EventType> SCOPES = EnumSet.of(EventType.PARTICIPATION);

    final ActionTracker tracker;

    ActionRecordHandler(ActionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getId() {
        return "participation";
    }

    @Override
    public void setValue(JSONObject value) throws JSONException {
        tracker.store.load(SCOPES, value);
    }

    @Override
    public boolean isPendingDelete() {
        return false;
    }

    @Override
    public JSONObject getPendingValue() throws JSONException {
        return tracker.store.toJson(SCOPES);
    }
}
