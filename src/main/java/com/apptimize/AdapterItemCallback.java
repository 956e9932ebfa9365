/*
 * Refreshes one adapter view node when run; the click handler passed in is kept as a field, but
 * run does not read it.
 */
package com.apptimize;

class AdapterItemCallback extends BaseRunnable {
    final AdapterViewNode adapterViewNode;
    final AdapterItemClickHandler adapterItemClickHandler;

    AdapterItemCallback(AdapterItemClickHandler adapterItemClickHandler, AdapterViewNode adapterViewNode) {
        super();
        this.adapterItemClickHandler = adapterItemClickHandler;
        this.adapterViewNode = adapterViewNode;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.adapterViewNode.refresh();
    }
}
