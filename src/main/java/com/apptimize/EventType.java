/*
 * Plain constants, with no fields or methods.
 */
package com.apptimize;

/**
 * The scopes that user and SDK attributes are kept under.
 */
enum EventType {
    USER,
    OVERRIDE,
    CONFIG,
    PARTICIPATION,
    PRIVATE,
    CACHED,
    CLIENT,
    DERIVED
}
