package com.apptimize;

class KeyedBuilder extends ParamsBuilder2<KeyedBuilder> {

    protected KeyedBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    protected KeyedBuilder self() {
        return this;
    }
}
