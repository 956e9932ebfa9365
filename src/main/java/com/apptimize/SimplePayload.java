/*
 * writeTo adds nothing, so the JSON holds only what BaseJsonPayload writes. create returns a
 * SelfBuilder for the given kind.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * An entry that has no fields of its own (a heartbeat or a snapshot marker): only its kind and the common fields.
 */
class SimplePayload extends BaseJsonPayload {

    public static SimpleBuilder<?> create(ConfigConstants kind) {
        return new SelfBuilder(kind);
    }

    protected SimplePayload(SimpleBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeTo(JSONObject json) {
    }
}
