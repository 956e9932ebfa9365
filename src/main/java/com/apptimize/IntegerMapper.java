/*
 * Converts Integers into ValueHolder wrappers, passing null as the first constructor argument, and
 * converts them back by reading the wrapper's value. The class accessors report Integer and
 * ValueHolder for callers that pick a converter by type.
 */
package com.apptimize;

/**
 * Converts between {@link Integer} values and {@link ValueHolder} wrappers.
 */
public class IntegerMapper implements BidirectionalConverter<Integer, ValueHolder> {
    @Override
    public ValueHolder toTarget(Integer value) {
        return new ValueHolder(null, value);
    }

    @Override
    public Integer toSource(ValueHolder wrapper) {
        // A null wrapper throws NullPointerException here.
        return wrapper.getValue();
    }

    @Override
    public Class<Integer> getSourceClass() {
        return Integer.class;
    }

    @Override
    public Class<ValueHolder> getTargetClass() {
        return ValueHolder.class;
    }
}
