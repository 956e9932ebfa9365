/*
 * Tag type used only as a constructor parameter; its private constructor keeps it from being
 * created elsewhere.
 */
package com.apptimize;

/**
 * Marker parameter of the package constructors that stand for private ones.
 */
final class PrivateAccess {
    private PrivateAccess() {
    }
}
