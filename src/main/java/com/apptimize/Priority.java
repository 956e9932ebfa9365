/*
 * Two-value urgency for queued entries, with HIGH declared first.
 */
package com.apptimize;

/**
 * How soon a queued entry is written to disk: HIGH at once, LOW with the next periodic persist.
 */
enum Priority {
    HIGH,
    LOW
}
