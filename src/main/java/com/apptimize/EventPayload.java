/*
 * Builds the JSON body for a tracked event from a PropertiesBuilder. newBuilder starts a
 * QueryBuilder for the event kind, the constructor takes the event name and properties, and
 * writeTo writes them into the given JSONObject.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class EventPayload
extends BaseJsonPayload {
    private final Map<String, Object> attributes;
    private final String eventName;

    public static PropertiesBuilder<?> newBuilder() {
        return new QueryBuilder(ConfigConstants.EVENT);
    }

    protected EventPayload(final PropertiesBuilder<?> propertiesBuilder) {
        super(propertiesBuilder);
        this.eventName = propertiesBuilder.eventName;
        // Copying before wrapping means later changes to the builder's properties map do not reach
        // this payload.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(propertiesBuilder.properties));
    }

    @Override
    protected void writeTo(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", this.eventName);
        // The attributes are written as a nested JSON object built from the copied map.
        jsonObject.put("", new JSONObject(this.attributes));
    }
}
