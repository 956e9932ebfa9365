/*
 * A single volatile slot: attach stores the connection, replacing any earlier one, and detach
 * clears it, and volatile makes each change visible to reads on other threads.
 */
package com.apptimize;

/**
 * Holds the live-editor link while it is open.
 */
final class LiveUpdates {
    static volatile ServerConnection link;

    private LiveUpdates() {
    }

    static void attach(ServerConnection connection) {
        link = connection;
    }

    static void detach() {
        link = null;
    }
}
