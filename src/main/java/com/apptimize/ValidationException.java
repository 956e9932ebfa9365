/*
 * Unchecked exception that carries only a message, so setup code can throw it without declaring
 * it.
 */
package com.apptimize;

/**
 * A setup property with an unknown key or an invalid value.
 */
public class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
