/*
 * Adapts a set of ActionTracker attribute scopes to a VariableStore variable. setValue loads the
 * stored JSON into tracker.store for just those scopes, and getPendingValue serializes the same
 * scopes back. It never reports a pending delete, so the record is always kept.
 */
package com.apptimize;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persisted form of some of the tracker's attribute scopes.
 */
class ActionRecordHandler implements VariableStore.Variable<JSONObject> {
    final ActionTracker tracker;
    final String id;
    final Set<EventType> scopes;

    ActionRecordHandler(ActionTracker tracker, String id, Set<EventType> scopes) {
        this.tracker = tracker;
        this.id = id;
        this.scopes = scopes;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setValue(JSONObject value) throws JSONException {
        tracker.store.load(scopes, value);
    }

    @Override
    public boolean isPendingDelete() {
        return false;
    }

    @Override
    public JSONObject getPendingValue() throws JSONException {
        return tracker.store.toJson(scopes);
    }
}
