package com.apptimize;

/**
 * The kinds of diagnostic the SDK reports about itself.
 */
enum EventType2 {
    VARIABLE_MISMATCH,
    PARSE_ERROR,
    CLASS_NOT_FOUND,
    DUPLICATE_NAME,
    VALUE_REPORTED
}
