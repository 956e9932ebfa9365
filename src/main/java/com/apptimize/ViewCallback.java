/*
 * Rebuilds a single ViewInfo node when run; the ViewHandler field is kept, but run does not read
 * it.
 */
package com.apptimize;

class ViewCallback extends BaseRunnable {
    final ViewInfo node;
    final ViewHandler viewHandler;

    ViewCallback(ViewHandler viewHandler, ViewInfo viewInfo) {
        super();
        this.viewHandler = viewHandler;
        this.node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.node.rebuild();
    }
}
