/*
 * A two-way conversion between a JSON-side value and the accessor-side value, exposing both
 * classes so callers can check types first; both directions may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Converts a property value between its source form S (the JSON side, as the editor and the variants
 * carry it) and its target form T (the form the view's accessor takes).
 */
public interface BidirectionalConverter<S, T> {
    T toTarget(S value) throws JSONException;

    S toSource(T value) throws JSONException;

    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();
}
