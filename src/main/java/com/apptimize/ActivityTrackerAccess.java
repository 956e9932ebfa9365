/*
 * Its constructor is private, so no instance can exist and null is the only value of this type.
 */
package com.apptimize;

/**
 * Marker parameter of the ActivityTracker listeners' constructors; always passed null.
 */
final class ActivityTrackerAccess {
    private ActivityTrackerAccess() {
    }
}
