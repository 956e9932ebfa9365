/*
 * Generic contract for a property accessor: the view class it applies to, the setter to hook, and
 * typed get and set calls that may throw ApException.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reads and writes one property of V, whose values have type T.
 */
public interface TypeAccessor<T, V> {
    Class<V> getViewClass();

    /** The setter that the app calls to change the property; it is hooked to notice the app's own changes. */
    Method getSetterMethod() throws NoSuchMethodException;

    void setValue(V view, T value) throws ApException;

    T getValue(V view) throws ApException;
}
