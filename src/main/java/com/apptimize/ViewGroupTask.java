/*
 * Refreshes a single ViewInfo node when run; the ViewGroupHandler passed in is stored, but run
 * does not use it.
 */
package com.apptimize;

class ViewGroupTask extends BaseRunnable {
    final ViewInfo node;
    final ViewGroupHandler viewGroupHandler;

    ViewGroupTask(ViewGroupHandler viewGroupHandler, ViewInfo viewInfo) {
        super();
        this.viewGroupHandler = viewGroupHandler;
        this.node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.node.refresh();
    }
}
