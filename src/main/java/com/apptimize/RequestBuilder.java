/*
 * Base of fluent builders for results-queue payloads. The self type T lets each setter return the
 * concrete subclass, so a chain of setters keeps subclass methods available up to build.
 * Subclasses supply self, which must return the builder itself for chaining to act on one object.
 * They also supply build, which reads these package-visible fields to make a payload of type P.
 */
package com.apptimize;

import java.util.Map;

/**
 * Self-typed base of the results-queue entry builders: the fields every entry carries.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T, P>, P extends BaseJsonPayload> {
    final ConfigConstants kind;
    long deviceTime;
    long deviceUptime;
    long referenceTime;
    /**
     * The map reference is stored as given, so changes made to it before build are seen by build.
     */
    Map<String, Object> attributes;
    String userId;

    protected RequestBuilder(ConfigConstants kind) {
        this.kind = kind;
    }

    protected abstract T self();

    public abstract P build();

    /**
     * The tracking type of the entry, or null when it has none.
     */
    public TrackingType getOwner() {
        // Defaults to null; subclasses with a tracking type override it.
        return null;
    }

    public T setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
        return self();
    }

    public T setDeviceUptime(long deviceUptime) {
        this.deviceUptime = deviceUptime;
        return self();
    }

    public T setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        return self();
    }

    /**
     * The user attributes at the time the entry was made.
     */
    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    public T setUserId(String userId) {
        this.userId = userId;
        return self();
    }
}
