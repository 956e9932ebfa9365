package com.apptimize;

/**
 * A component whose state is kept in step across the app's processes through a {@link Binding}.
 */
interface Receiver {
    /** Saves the state (the app went to the background, or a remote change was applied). */
    void pause();

    /** Reloads the state from storage. */
    void refresh();

    /** The state was saved: announce its checksum. */
    void flush();

    /** Checksum of the current state. */
    long checksum();
}
