/*
 * The concrete builder: self() returns this, which closes the self-typed generic of EventBuilder.
 */
package com.apptimize;

class EventBuilderImpl extends EventBuilder<EventBuilderImpl> {

    protected EventBuilderImpl(ConfigConstants kind) {
        super(kind);
    }

    @Override
    protected EventBuilderImpl self() {
        return this;
    }
}
