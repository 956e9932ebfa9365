/*
 * Reacts to a hooked setter call. onInvoke ignores receivers that are not Views and asks the
 * shared Flags object for the ViewInfo of the view. If one exists, it passes that ViewInfo the
 * binding and the setter through recordOverride.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hook on a property's setter: when the app sets the property on a tracked view, the view's node records
 * the app's value as the new original and re-applies the variant.
 */
class PropertyHook extends MethodHook {
    private final Flags flags;
    private final PropertyBinding<?, ?, ?> binding;
    private final Method method;

    PropertyHook(Flags flags, PropertyBinding<?, ?, ?> binding, Method method) {
        this.flags = flags;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void onInvoke(final Method invoked, final Object receiver, final Object[] args) {
        // Only View receivers can have a ViewInfo to look up.
        if (!(receiver instanceof View)) {
            return;
        }
        ViewInfo info = flags.findInfo((View) receiver);
        // Views that flags does not track return null and are left alone; the method passed on is
        // the one captured at construction, not the invoked argument.
        if (info != null) {
            info.recordOverride(binding, method);
        }
    }
}
