/*
 * Fluent builder for ParamsPayload; each setter returns self(), typed as the concrete builder, so
 * calls chain in subclasses, and build can be called repeatedly.
 */
package com.apptimize;

import java.util.Map;

public abstract class ParamsPayloadBuilder<T extends ParamsPayloadBuilder<T>> extends RequestBuilder<T, ParamsPayload> {
    String key;
    TrackingType owner;
    Map<String, Object> params;

    public ParamsPayloadBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    public T setOwner(TrackingType owner) {
        this.owner = owner;
        return self();
    }

    /**
     * Kept by reference until build copies it, so edits made to the map before build are included.
     */
    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public ParamsPayload build() {
        return new ParamsPayload(this);
    }

    @Override
    public TrackingType getOwner() {
        return this.owner;
    }
}
