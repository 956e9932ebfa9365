/*
 * Hands a style version and a list of styles to the ActivityTracker's executor by wrapping this
 * task in a StyleApplyTask, so the styles are applied on that executor rather than on the calling
 * thread.
 */
package com.apptimize;

import java.util.List;

class StyleRefreshTask
extends BaseRunnable {
    final Integer styleVersion;
    final List styles;
    final ActivityTracker activityTracker;

    StyleRefreshTask(ActivityTracker tracker, Integer styleVersion, List list) {
        this.activityTracker = tracker;
        this.styleVersion = styleVersion;
        this.styles = list;
    }

    @Override
    public void run() {
        this.activityTracker.executor.execute(new StyleApplyTask(this));
    }
}
