/*
 * Provides a targeting operand whose value comes from the context's computed flags.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flag computed for the definition from its flag rules (EvalContext flags).
 */
class ConstantCriterion extends Criterion {

    ConstantCriterion(String name) {
        super(name);
    }

    @Override
    public Object resolve(EvalContext context) {
        // Looks the value up by this criterion's name in the flags.
        return context.getFlags().get(this.name);
    }

    @Override
    public void putValue(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[72], this.name);
    }
}
