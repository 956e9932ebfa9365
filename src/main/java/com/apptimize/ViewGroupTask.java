package com.apptimize;

class ViewGroupTask extends Settings2 {
    final ViewInfo val$node;
    final ViewGroupHandler this$1;

    ViewGroupTask(ViewGroupHandler viewGroupHandler, ViewInfo viewInfo) {
        super();
        this.this$1 = viewGroupHandler;
        this.val$node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.val$node.refresh();
    }
}
