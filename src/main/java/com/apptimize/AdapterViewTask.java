/*
 * Refreshes a single adapter view node when run; the adapter handler is stored alongside it, but
 * run does not read it.
 */
package com.apptimize;

class AdapterViewTask extends BaseRunnable {
    final AdapterViewNode adapterViewNode;
    final AdapterHandler adapterHandler;

    AdapterViewTask(AdapterHandler adapterHandler, AdapterViewNode adapterViewNode) {
        super();
        this.adapterHandler = adapterHandler;
        this.adapterViewNode = adapterViewNode;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.adapterViewNode.refresh();
    }
}
