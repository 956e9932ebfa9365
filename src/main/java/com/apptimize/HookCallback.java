/*
 * Runs after a hooked View method. It looks up the view's node through the hook manager's config
 * and, if one exists, posts a HookCallbackTask to the executor instead of doing the work inline.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * After-hook on a hookable view's method (see ViewHookManager.hookView): refreshes the view's node.
 */
class HookCallback extends MethodHook {
    final ViewHookManager viewHookManager;

    HookCallback(ViewHookManager viewHookManager) {
        this.viewHookManager = viewHookManager;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        // Receivers that are not Views, and views without a node, are ignored.
        if (!(thiz instanceof View)) {
            return;
        }
        ViewInfo info = viewHookManager.config.findInfo((View) thiz);
        if (info != null) {
            viewHookManager.executor.post(new HookCallbackTask(this, info));
        }
    }
}
