/*
 * Immutable event payload made by ParamsPayloadBuilder; writeTo adds the name, an optional
 * trackingType and the data object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked event: its name, its tracking type and its data.
 */
class ParamsPayload extends BaseJsonPayload {
    private final String key;
    private final TrackingType owner;
    private final Map<String, Object> params;

    public static ParamsPayloadBuilder<?> create() {
        return new KeyedBuilder(ConfigConstants.TYPED_EVENT);
    }

    protected ParamsPayload(ParamsPayloadBuilder<?> builder) {
        super(builder);
        key = builder.key;
        owner = builder.owner;
        // A null map becomes an empty one, so data is always written, at least as {}; the
        // builder's map is copied here.
        params = builder.params == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(builder.params));
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        // A null key makes put drop the name field.
        json.put("name", key);
        if (owner != null) {
            json.put("trackingType", owner.getKey());
        }
        json.put("data", new JSONObject(params));
    }
}
