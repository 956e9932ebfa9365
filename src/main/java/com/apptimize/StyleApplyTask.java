package com.apptimize;

/**
 * Applies previewed config sets to all tracked views, unless a newer update came in meanwhile.
 */
class StyleApplyTask extends Settings2 {
    final StyleRefreshTask this$1;

    StyleApplyTask(StyleRefreshTask styleRefreshTask) {
        this.this$1 = styleRefreshTask;
    }

    @Override
    public void run() {
        ActivityTracker tracker = this.this$1.this$0;
        if (!this.this$1.val$styleVersion.equals(tracker.clock.current())) {
            return;
        }
        tracker.clock.update(this.this$1.val$styles);
        for (TrackedState state : tracker.getAllStates()) {
            state.refresh(tracker.clock);
        }
    }
}
