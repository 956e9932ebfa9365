package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * After-hook on a hookable view's method (see ViewHookManager.hookView): refreshes the view's node.
 */
class HookCallback extends MethodHook {
    final ViewHookManager this$0;

    HookCallback(ViewHookManager viewHookManager) {
        this.this$0 = viewHookManager;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        if (!(thiz instanceof View)) {
            return;
        }
        ViewInfo info = this$0.config.findInfo((View) thiz);
        if (info != null) {
            this$0.settings.post(new HookCallbackTask(this, info));
        }
    }
}
