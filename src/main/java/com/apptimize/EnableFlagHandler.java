/*
 * Method hook that sets the global DebugFlags.enabled switch to true each time the hooked method
 * runs.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class EnableFlagHandler extends MethodHook {

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        DebugFlags.enabled = true;
    }

}
