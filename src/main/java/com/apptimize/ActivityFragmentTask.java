package com.apptimize;

import android.view.View;

class ActivityFragmentTask extends Settings2 {
    final Object val$fragment;
    final View val$root;
    final Integer val$pageAdapterPosition;
    final ActivityTracker this$0;

    ActivityFragmentTask(ActivityTracker activityTracker, Object obj, View view, Integer num) {
        super();
        this.this$0 = activityTracker;
        this.val$fragment = obj;
        this.val$root = view;
        this.val$pageAdapterPosition = num;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.objectStates.reset(this.val$fragment);
        Boolean rootFilter = (Boolean) this.this$0.pendingObjects.get(this.val$fragment);
        if (!this.this$0.useActivityFilter || (rootFilter != null && rootFilter.booleanValue())) {
            this.this$0.attachLayoutListeners(this.this$0.getOrCreateViewState(this.val$fragment, this.val$root, this.val$pageAdapterPosition), this.val$root);
            if (!ActivityTracker.debugEnabled) {
                return;
            }
        }
        this.this$0.getViewListeners(this.val$fragment, this.val$pageAdapterPosition);
        this.this$0.attachLayoutListeners(null, this.val$root);
    }
}
