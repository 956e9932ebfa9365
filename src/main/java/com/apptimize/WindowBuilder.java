/*
 * Concrete RangeBuilder whose self returns this, so setStart and setEnd chain as WindowBuilder
 * before build.
 */
package com.apptimize;

class WindowBuilder extends RangeBuilder<WindowBuilder> {
    @SuppressWarnings("unchecked")
    protected WindowBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    protected WindowBuilder self() {
        return this;
    }
}
