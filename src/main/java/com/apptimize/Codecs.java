/*
 * Provides an identity converter that hands values through unchanged in both directions and
 * reports the same class as source and target.
 */
package com.apptimize;

/**
 * The identity converter, for property values that need no conversion (booleans, ints).
 */
public final class Codecs<T> implements BidirectionalConverter<T, T> {
    private final Class<T> type;

    private Codecs(Class<T> type) {
        this.type = type;
    }

    /**
     * Each call makes a new instance bound to the given class.
     */
    public static <T> Codecs<T> of(Class<T> type) {
        return new Codecs<T>(type);
    }

    @Override
    public T toTarget(T value) {
        return value;
    }

    @Override
    public T toSource(T value) {
        return value;
    }

    @Override
    public Class<T> getSourceClass() {
        return type;
    }

    @Override
    public Class<T> getTargetClass() {
        return type;
    }
}
