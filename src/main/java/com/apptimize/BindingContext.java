package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * What a view's state is resolved against: the property registry, the view, and the original values of
 * the properties that the SDK has changed on it.
 */
public class BindingContext {
    private final BindingRegistry2 registry;
    private final View view;
    private final Map<PropertyBinding<?, ?, ?>, Object> originalValues;

    public BindingContext(BindingRegistry2 registry, View view, Map<PropertyBinding<?, ?, ?>, Object> originalValues) {
        this.registry = registry;
        this.view = view;
        this.originalValues = originalValues;
    }

    public BindingRegistry2 getRegistry() {
        return registry;
    }

    public View getView() {
        return view;
    }

    public Map<PropertyBinding<?, ?, ?>, Object> getOriginalValues() {
        return originalValues;
    }
}
