package com.apptimize;

class ViewCallback extends Settings2 {
    final ViewInfo val$node;
    final ViewHandler this$1;

    ViewCallback(ViewHandler viewHandler, ViewInfo viewInfo) {
        super();
        this.this$1 = viewHandler;
        this.val$node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.val$node.rebuild();
    }
}
