/*
 * Immutable pair of a string key and a string value.
 */
package com.apptimize;

public class NamePair {
    public final String key;
    public final String value;

    public NamePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
