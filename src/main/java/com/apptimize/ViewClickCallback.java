/*
 * Triggers a ViewInfo node's start actions through fireStartActions; the click handler reference
 * is stored, but run does not use it.
 */
package com.apptimize;

class ViewClickCallback extends BaseRunnable {
    final ViewInfo node;
    final ViewClickHandler viewClickHandler;

    ViewClickCallback(ViewClickHandler viewClickHandler, ViewInfo viewInfo) {
        super();
        this.viewClickHandler = viewClickHandler;
        this.node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.node.fireStartActions();
    }
}
