package com.apptimize;

class ViewClickCallback extends Settings2 {
    final ViewInfo val$node;
    final ViewClickHandler this$1;

    ViewClickCallback(ViewClickHandler viewClickHandler, ViewInfo viewInfo) {
        super();
        this.this$1 = viewClickHandler;
        this.val$node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.val$node.fireStartActions();
    }
}
