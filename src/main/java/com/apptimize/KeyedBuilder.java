package com.apptimize;

class KeyedBuilder extends ParamsPayloadBuilder<KeyedBuilder> {

    protected KeyedBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    protected KeyedBuilder self() {
        return this;
    }
}
