/*
 * JSON payload carrying start and end timestamps copied from a RangeBuilder. createFactory
 * supplies a WindowBuilder set up with ConfigConstants.TIMING to produce such builders.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampedEvent extends BaseJsonPayload {
    private long startedAt;
    private long endedAt;

    public static RangeBuilder<?> createFactory() {
        return new WindowBuilder(ConfigConstants.TIMING);
    }

    protected TimestampedEvent(RangeBuilder<?> builder) {
        // The base payload is built from the same builder before the two timestamps are read from
        // it.
        super(builder);
        startedAt = builder.getStartedAt();
        endedAt = builder.getEndedAt();
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("", startedAt);
        json.put("", endedAt);
    }

    protected void writeExtras(JSONObject json) {
        /* extend me */
    }
}
