/*
 * Mutable holder that pairs a store variable with the adapter for its type. Both fields start
 * null.
 */
package com.apptimize;

/**
 * A variable registered with a {@link VariableStore} and the adapter that decodes its stored value.
 */
class VariableEntry<T> {
    TypeAdapter<T> adapter;
    VariableStore.Variable<T> variable;
}
