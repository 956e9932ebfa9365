/*
 * A subtype of ApException, so a caller can catch it separately and treat a missing property apart
 * from a real read or write failure.
 */
package com.apptimize;

/**
 * The property does not exist on this object (for example a method missing at this API level);
 * PropertyBindingRegistry.collect skips it quietly.
 */
public class ApIgnoredException extends ApException {
    public ApIgnoredException(Throwable cause) {
        super(cause);
    }
}
