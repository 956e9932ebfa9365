/*
 * One abstract resolve method returns the value of type T; each subclass decides how it is
 * produced.
 */
package com.apptimize;

/**
 * Supplies a value when asked: the base of the SDK's factories and of the calls that read a result on the SDK thread.
 */
abstract class Settings<T> {
    public abstract T resolve();
}
