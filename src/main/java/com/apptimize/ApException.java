/*
 * Carries only a cause; callers look at getCause for the underlying failure.
 */
package com.apptimize;

/**
 * A view property could not be read or written.
 */
public class ApException extends Exception {
    public ApException(Throwable cause) {
        super(cause);
    }
}
