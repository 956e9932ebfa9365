/*
 * Writes a change whose data lies in two fields of the config set's own value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change given by two fields of the config set itself.
 */
public class CompositeVariant extends Variant {

    public CompositeVariant(JSONObject configSet) {
        super(configSet);
    }

    @Override
    public void appendEntry(JSONObject results) throws JSONException {
        // Copies the two fields from the value into the results under the same keys.
        results.put(ActionListParser.keys[3], getValue().get(ActionListParser.keys[3]));
        results.put(ActionListParser.keys[4], getValue().get(ActionListParser.keys[4]));
    }
}
