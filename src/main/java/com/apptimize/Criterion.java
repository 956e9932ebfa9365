/*
 * Provides the abstract left operand of a targeting condition: it resolves a value from the
 * context and writes itself into the condition's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left operand of a targeting condition: where the value the condition tests comes from.
 */
abstract class Criterion {
    /** the name of the value in its source */
    final Object name;

    Criterion(Object value) {
        this.name = value;
    }

    /** the value for this context, null when it has none */
    public abstract Object resolve(EvalContext context);

    /** writes the operand into the condition's JSON */
    public abstract void putValue(JSONObject json) throws JSONException;

    /** called when resolve found no value */
    public void release() {
    }

    /** true when string values are compared as version numbers */
    public boolean comparesAsVersions(EvalContext context) {
        // By default, strings are compared as plain strings rather than as version numbers.
        return false;
    }
}
