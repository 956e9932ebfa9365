/*
 * Concrete IdListBuilder whose self returns this, so setIds and setItems chain as TargetBuilder.
 */
package com.apptimize;

class TargetBuilder extends IdListBuilder<TargetBuilder> {
    protected TargetBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    protected TargetBuilder self() {
        return this;
    }
}
