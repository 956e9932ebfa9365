package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class qt extends Settings2 {
    final Context val$appCtx;
    final Context val$ctx;
    final AtomicReference val$managerReference;

    qt(Context appCtx, Context ctx, AtomicReference managerReference) {
        this.val$appCtx = appCtx;
        this.val$ctx = ctx;
        this.val$managerReference = managerReference;
    }

    @Override
    public void run() {
        LifecycleSource mgr = new LifecycleSource((Application) this.val$appCtx, this.val$ctx.getClassLoader());
        this.val$managerReference.set(mgr);
    }
}
