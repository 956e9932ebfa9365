/*
 * Base of the queued result entries. It copies the common fields from its builder at construction,
 * and toJson writes them before letting the subclass add its own fields through writeTo. The type
 * key comes from the kind's getKey. attributes and userId are left out of the JSON when null.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the results queue: the common fields of its builder plus the fields its subclass writes.
 * The static flags are control-flow switches that the compiled code reads; they stay false.
 */
abstract class BaseJsonPayload extends BaseJsonObject {
    static boolean alternateFlow;
    static boolean flag;
    static boolean debug;
    static boolean singlePass;
    static boolean guard;

    private final ConfigConstants kind;
    private final long deviceTime;
    private final long deviceUptime;
    private final long referenceTime;
    private final Map<String, Object> attributes;
    private final String userId;

    /**
     * The values are captured once, so later changes to the builder's fields do not reach this
     * payload; the attributes map reference is shared, not copied.
     */
    protected BaseJsonPayload(RequestBuilder<?, ?> builder) {
        kind = builder.kind;
        deviceTime = builder.deviceTime;
        deviceUptime = builder.deviceUptime;
        referenceTime = builder.referenceTime;
        attributes = builder.attributes;
        userId = builder.userId;
    }

    protected abstract void writeTo(JSONObject json) throws JSONException;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", kind.getKey());
        json.put("deviceTime", deviceTime);
        json.put("deviceUptime", deviceUptime);
        json.put("referenceTime", referenceTime);
        // A null attributes map or userId leaves its key out entirely rather than writing JSON
        // null.
        if (attributes != null) {
            json.put("attributes", new JSONObject(attributes));
        }
        if (userId != null) {
            json.put("userId", userId);
        }
        // The subclass writes last, so a key it puts with the same name replaces a common field.
        writeTo(json);
        return json;
    }
}
