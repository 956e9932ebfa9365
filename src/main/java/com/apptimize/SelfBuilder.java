/*
 * Concrete SimpleBuilder whose self returns this so inherited setters chain as SelfBuilder.
 */
package com.apptimize;

public class SelfBuilder extends SimpleBuilder<SelfBuilder> {
    protected SelfBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    public SelfBuilder self() {
        return this;
    }
}
