/*
 * Criterion whose resolved value is the whole override map of the EvalContext rather than one
 * attribute; in JSON it writes its name under a key from Condition.STRINGS.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attribute maps set remotely for the user (EvalContext overrides), tested as a whole.
 */
class RemoteCriterion extends Criterion {

    RemoteCriterion(String name, ApptimizeClient client) {
        super(name);
    }

    @Override
    public Object resolve(EvalContext context) {
        return context.getOverrides();
    }

    @Override
    public void putValue(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[64], this.name);
    }
}
