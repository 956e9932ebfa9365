/*
 * Builder for requests with no fields beyond those of RequestBuilder; build passes this builder to
 * SimplePayload.
 */
package com.apptimize;

public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends RequestBuilder<T, SimplePayload> {

    public SimpleBuilder(ConfigConstants config) {
        super(config);
    }

    @Override
    public SimplePayload build() {
        return new SimplePayload(this);
    }
}
