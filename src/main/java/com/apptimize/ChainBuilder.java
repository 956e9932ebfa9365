package com.apptimize;

public class ChainBuilder extends ItemListBuilder<ChainBuilder> {

    protected ChainBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    public ChainBuilder self() {
        return this;
    }
}
