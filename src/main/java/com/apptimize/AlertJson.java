/*
 * A JSONObject filled at construction with the given experimentId, which put drops when it is
 * null, and with the alert's conditions as Condition.describeAll renders them in the given
 * context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One targeting alert sent to the live editor: the test it leads to and how each condition evaluates now.
 */
class AlertJson extends JSONObject {
    AlertJson(SyncManager owner, Long experimentId, Alert alert, EvalContext context) throws JSONException {
        put("experimentId", experimentId);
        put("conditions", Condition.describeAll(alert.getConditions(), context));
    }
}
