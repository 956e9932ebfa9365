/*
 * A JSONObject with one field, enrolledTestIds, filled from the active keys of the experiment
 * manager's current snapshot.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK state sent in the live-editor hello: the tests this user is enrolled in.
 */
class SessionStateJson extends JSONObject {
    SessionStateJson(SessionCallback callback) throws JSONException {
        StateSnapshot snapshot = callback.owner.experimentManager.getExperimentSnapshot();
        JSONArray enrolled = new JSONArray();
        // With no snapshot yet, the field is still written as an empty array, so the key is always
        // present.
        if (snapshot != null) {
            for (Long testId : snapshot.getActiveKeys()) {
                enrolled.put(testId);
            }
        }
        put("enrolledTestIds", enrolled);
    }
}
