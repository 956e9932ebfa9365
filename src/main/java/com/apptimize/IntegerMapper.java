package com.apptimize;

/**
 * Converts between {@link Integer} values and {@link ValueHolder} wrappers.
 */
public class IntegerMapper implements Converter<Integer, ValueHolder> {
    @Override
    public ValueHolder wrap(Integer value) {
        return new ValueHolder(null, value);
    }

    @Override
    public Integer unwrap(ValueHolder wrapper) {
        return wrapper.getValue();
    }

    @Override
    public Class<Integer> getValueType() {
        return Integer.class;
    }

    @Override
    public Class<ValueHolder> getWrapperType() {
        return ValueHolder.class;
    }
}
