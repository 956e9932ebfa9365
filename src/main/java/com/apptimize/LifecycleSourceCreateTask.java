/*
 * Builds a LifecycleSource from the application context and the second context's class loader, and
 * publishes it through the AtomicReference for whoever scheduled the task. The cast throws
 * ClassCastException unless appCtx is an Application.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class LifecycleSourceCreateTask extends BaseRunnable {
    final Context appCtx;
    final Context ctx;
    final AtomicReference lifecycleReference;

    LifecycleSourceCreateTask(Context appCtx, Context ctx, AtomicReference lifecycleReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.lifecycleReference = lifecycleReference;
    }

    @Override
    public void run() {
        this.lifecycleReference.set(new LifecycleSource((Application) this.appCtx, this.ctx.getClassLoader()));
    }
}
