/*
 * Concrete ParamsPayloadBuilder whose self returns this, so inherited setters chain as
 * KeyedBuilder.
 */
package com.apptimize;

class KeyedBuilder extends ParamsPayloadBuilder<KeyedBuilder> {

    protected KeyedBuilder(ConfigConstants kind) {
        super(kind);
    }

    @Override
    protected KeyedBuilder self() {
        return this;
    }
}
