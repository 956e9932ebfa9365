/*
 * Concrete builder that fixes ItemListBuilder's self type, so chained setters return ChainBuilder.
 */
package com.apptimize;

public class ChainBuilder extends ItemListBuilder<ChainBuilder> {

    protected ChainBuilder(ConfigConstants kind) {
        super(kind);
    }

    @Override
    public ChainBuilder self() {
        return this;
    }
}
