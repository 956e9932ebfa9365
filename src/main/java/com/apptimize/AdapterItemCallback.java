package com.apptimize;

class AdapterItemCallback extends Settings2 {
    final AdapterViewNode val$adapterViewNode;
    final AdapterItemClickHandler this$1;

    AdapterItemCallback(AdapterItemClickHandler adapterItemClickHandler, AdapterViewNode adapterViewNode) {
        super();
        this.this$1 = adapterItemClickHandler;
        this.val$adapterViewNode = adapterViewNode;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.val$adapterViewNode.refresh();
    }
}
