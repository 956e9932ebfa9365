/*
 * Refreshes a single ViewInfo node when run; the HookCallback field is held, but run does not read
 * it.
 */
package com.apptimize;

class HookCallbackTask extends BaseRunnable {
    final ViewInfo node;
    final HookCallback hookCallback;

    HookCallbackTask(HookCallback hookCallback, ViewInfo viewInfo) {
        super();
        this.hookCallback = hookCallback;
        this.node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.node.refresh();
    }
}
