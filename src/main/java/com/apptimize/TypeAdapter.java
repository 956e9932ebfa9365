/*
 * Single-method decoder from stored text to a typed value, where malformed input surfaces as
 * JSONException.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Decodes a stored string into a value of type T.
 */
interface TypeAdapter<T> {

    T decode(String value) throws JSONException;
}
