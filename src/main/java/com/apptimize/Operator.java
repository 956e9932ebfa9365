/*
 * Targeting operators, parsed from their exact, case-sensitive constant names; renaming a constant
 * changes which wire name is accepted.
 */
package com.apptimize;

/**
 * The operators of a targeting condition. The wire name of an operator is its constant name.
 */
public enum Operator {
    EQUALS,
    NOT_EQUALS,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    MATCHES_REGEX,
    NOT_MATCHES_REGEX,
    IS_TRUE,
    IN_LIST,
    NOT_IN_LIST,
    INTERSECTS,
    SUBSET_OF,
    AND,
    OR,
    NOT,
    IS_DETERMINED,
    IS_UNDETERMINED,
    VALUE_MISSING,
    VALUE_PRESENT,
    HAS_KEY,
    LACKS_KEY,
    IS_KNOWN_OPERATOR,
    IS_UNKNOWN_OPERATOR,
    UNKNOWN;

    /** the operator with this wire name, UNKNOWN for any other name */
    public static Operator fromString(String name) {
        // This is a linear scan, so "equals" or null gives UNKNOWN, and "UNKNOWN" itself also maps
        // to UNKNOWN.
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
