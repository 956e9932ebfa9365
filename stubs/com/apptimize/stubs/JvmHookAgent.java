// Stand-in for the method-hooking backend that the SDK runs on a device: no served package hooks methods on the
// JVM, so it reports that it cannot start, and the SDK takes its own path without hooks.
package com.apptimize.stubs;

import android.content.Context;

import com.apptimize.HookAgent;

import java.lang.reflect.Method;

public final class JvmHookAgent implements HookAgent {
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean tryStart(Context appContext, boolean isForWear) {
        return false;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void register(Method method, int watermark, boolean hookResult) {
        throw new UnsupportedOperationException("methods cannot be hooked on the JVM");
    }

    @Override
    public void unregister(Method method) {
        throw new UnsupportedOperationException("methods cannot be hooked on the JVM");
    }

    @Override
    public String getName() {
        return "JVM (no method hooking)";
    }
}
