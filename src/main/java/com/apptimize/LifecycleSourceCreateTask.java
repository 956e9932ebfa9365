package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class LifecycleSourceCreateTask extends BaseRunnable {
    final Context appCtx;
    final Context ctx;
    final AtomicReference managerReference;

    LifecycleSourceCreateTask(Context appCtx, Context ctx, AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        LifecycleSource mgr = new LifecycleSource((Application) this.appCtx, this.ctx.getClassLoader());
        this.managerReference.set(mgr);
    }
}
