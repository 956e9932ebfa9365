/*
 * Declares the step that prepares experiment metadata before evaluation and then continues with
 * the next runnable.
 */
package com.apptimize;

/**
 * A preprocessor of experiment metadata: prepares what the metadata needs before it is evaluated, then runs
 * {@code next} (at once or later, on any thread).
 */
interface DataSource {
    void process(StateSource metaData, BaseRunnable next);
}
