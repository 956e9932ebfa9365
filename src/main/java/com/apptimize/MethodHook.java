/*
 * Subclasses override either onInvoke; by default the four-argument form drops the return value
 * and calls the three-argument form, which does nothing.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * A hook run by {@link DebugFlags} after a hooked method returns: the method, its receiver and its
 * arguments, plus the returned value for the hooks that want it.
 */
abstract class MethodHook {

    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
    }

    public void onInvoke(final Method method, final Object thiz, final Object[] args, final Object returnValue) {
        onInvoke(method, thiz, args);
    }
}
