/*
 * A list that starts with the first bound target id and keeps the tracker it belongs to; further
 * ids are added through the ArrayList methods.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * The target ids bound to a tracked activity, item or object (kept in its StateMap entry).
 */
class ActivityListeners extends ArrayList<TargetId> {
    final ActivityTracker tracker;

    ActivityListeners(ActivityTracker tracker, TargetId id) {
        this.tracker = tracker;
        add(id);
    }
}
