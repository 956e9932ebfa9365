/*
 * Immutable pair of a name and a boxed int that may be null. Only the value has a getter.
 */
package com.apptimize;

/**
 * An int property value with an optional name for it.
 */
public class ValueHolder {
    private final String name;
    private final Integer value;

    public ValueHolder(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
