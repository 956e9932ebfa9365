package com.apptimize;

import java.util.List;

class StyleRefreshTask
extends Settings2 {
    final Integer val$styleVersion;
    final List val$styles;
    final ActivityTracker this$0;

    StyleRefreshTask(ActivityTracker tracker, Integer styleVersion, List list) {
        this.this$0 = tracker;
        this.val$styleVersion = styleVersion;
        this.val$styles = list;
    }

    @Override
    public void run() {
        this.this$0.executor.execute(new StyleApplyTask(this));
    }
}
