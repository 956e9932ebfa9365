/*
 * Builder for EventPayload requests that carries an event name and a property map; setters return
 * self() so chained calls keep the concrete subclass type, and build passes this builder to the
 * EventPayload constructor.
 */
package com.apptimize;

import java.util.Map;

public abstract class PropertiesBuilder<T extends PropertiesBuilder<T>> extends RequestBuilder<T, EventPayload> {


    String eventName;
    /**
     * Stored by reference; changes to the map before build still reach the payload.
     */
    Map<String, Object> properties;

    public PropertiesBuilder(ConfigConstants config) {
        super(config);
    }

    public T setEventName(String eventName) {
        this.eventName = eventName;
        return self();
    }

    public T setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    @Override
    public EventPayload build() {
        return new EventPayload(this);
    }
}
