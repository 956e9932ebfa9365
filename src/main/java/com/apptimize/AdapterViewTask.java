package com.apptimize;

class AdapterViewTask extends Settings2 {
    final AdapterViewNode val$adapterViewNode;
    final AdapterHandler this$1;

    AdapterViewTask(AdapterHandler adapterHandler, AdapterViewNode adapterViewNode) {
        super();
        this.this$1 = adapterHandler;
        this.val$adapterViewNode = adapterViewNode;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.val$adapterViewNode.refresh();
    }
}
