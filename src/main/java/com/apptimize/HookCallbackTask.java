package com.apptimize;

class HookCallbackTask extends Settings2 {
    final ViewInfo val$node;
    final HookCallback this$1;

    HookCallbackTask(HookCallback hookCallback, ViewInfo viewInfo) {
        super();
        this.this$1 = hookCallback;
        this.val$node = viewInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.val$node.refresh();
    }
}
