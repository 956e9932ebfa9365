/*
 * Base class that apps extend; Apptimize.runTest picks one method of it and calls it.
 */
package com.apptimize;

/**
 * A code-block test: the app extends it with baseline() and one public no-argument method per variant.
 * Variant methods may throw only unchecked exceptions.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
