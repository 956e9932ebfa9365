/*
 * Seven shapes of comparison operand, UNKNOWN among them.
 */
package com.apptimize;

/**
 * The kind of value an operator compares against.
 */
public enum ValueType {
    SINGLE,
    LIST,
    SET,
    MAP,
    COMPOUND,
    PROPERTY,
    UNKNOWN
}
