/*
 * Contract for an agent that, once started against an application context, registers and
 * unregisters reflective methods with a watermark and a hook-result flag.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

public interface HookAgent {
    public boolean isActive();
    public void reset();
    public boolean tryStart(Context appContext, boolean isForWear);
    public boolean isRunning();
    public void register(Method method, int watermark, boolean hookResult);
    public void unregister(Method method);
    public String getName();
}
