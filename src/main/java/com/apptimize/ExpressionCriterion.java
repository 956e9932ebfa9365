/*
 * Resolves to the attribute of this name in the context's attribute map, and serializes as that
 * name under a fixed condition key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user attribute (EvalContext attributes).
 */
class ExpressionCriterion extends Criterion {

    ExpressionCriterion(String name) {
        super(name);
    }

    @Override
    public Object resolve(EvalContext context) {
        return context.getAttributes().get(this.name);
    }

    @Override
    public void putValue(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[75], this.name);
    }
}
