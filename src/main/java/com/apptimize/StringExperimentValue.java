/*
 * A Variable of kind "string" that also carries the subtype the app declared, and writes that
 * subtype into its JSON form under "subtype".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A string variable value with the subtype the app declared for it.
 */
public class StringExperimentValue extends Variable {
    static final String KIND_STRING = "string";
    static final String SUBTYPE = "subtype";

    private final String subtype;

    StringExperimentValue(String name, String value, boolean usesDefault, String subtype) {
        super(name, KIND_STRING, value, usesDefault);
        this.subtype = subtype;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    String getKind() {
        return KIND_STRING;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Added after the base fields; a null subtype leaves the key out, because JSONObject.put
        // with a null value removes the key.
        json.put(SUBTYPE, subtype);
        return json;
    }
}
