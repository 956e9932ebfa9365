/*
 * Read-only lookup of attribute values by key, for conditions to test.
 */
package com.apptimize;

/**
 * Attribute values by key, as the property operators of a condition test them.
 */
public interface AttributeSource {
    Object get(String key);

    boolean contains(String key);
}
