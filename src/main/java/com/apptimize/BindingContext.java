/*
 * Constructed from a property registry, a view, and a map from property bindings to their original
 * values.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * What a view's state is resolved against: the property registry, the view, and the original values of
 * the properties that the SDK has changed on it.
 */
public class BindingContext {
    public BindingContext(PropertyBindingRegistry registry, View view, Map<PropertyBinding<?, ?, ?>, Object> originalValues) {
    }
}
