package com.apptimize;

import java.util.Map;

public abstract class ParamsBuilder2<T extends ParamsBuilder2<T>> extends RequestBuilder<T, ParamsPayload> {
    String key;
    TrackingType owner;
    Map<String, Object> params;

    public ParamsBuilder2(ConfigConstants currentConstants) {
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
