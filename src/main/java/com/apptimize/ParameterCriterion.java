/*
 * Criterion whose value is the context property under this criterion's name; it is serialised as
 * that name and always compared as a version, whatever the context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device or app property (EvalContext properties); its strings are versions and compare as such.
 */
class ParameterCriterion extends Criterion {

    ParameterCriterion(String name) {
        super(name);
    }

    @Override
    public Object resolve(EvalContext context) {
        return context.getProperties().get(this.name);
    }

    @Override
    public void putValue(JSONObject json) throws JSONException {
        json.put(Condition.STRINGS[74], this.name);
    }

    @Override
    public boolean comparesAsVersions(EvalContext context) {
        return true;
    }
}
