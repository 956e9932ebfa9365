package com.apptimize;

/**
 * The queues a Dispatcher runs posted tasks on.
 */
enum DispatchQueue {
    /** the SDK thread: its tasks run one at a time, and Dispatcher.isCurrent() is true in them */
    BACKGROUND,
    /** a second thread for error reports, so that reporting never waits for the SDK thread */
    ERROR_REPORTING
}
