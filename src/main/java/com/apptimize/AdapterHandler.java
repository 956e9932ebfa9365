/*
 * onInvoke runs after an AdapterView lays out. It looks up the view's node through owner.findInfo
 * and, when that node is an AdapterViewNode, posts an AdapterViewTask on owner.executor instead of
 * rebuilding inline.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

/**
 * After-hook on an AdapterView's layout: rebuilds the item nodes of its node.
 */
class AdapterHandler extends MethodHook {
    final Flags owner;

    AdapterHandler(Flags owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        // Receivers that are not AdapterViews are ignored.
        if (!(thiz instanceof AdapterView)) {
            return;
        }
        ViewInfo info = owner.findInfo((View) thiz);
        if (info instanceof AdapterViewNode) {
            owner.executor.post(new AdapterViewTask(this, (AdapterViewNode) info));
        }
    }
}
