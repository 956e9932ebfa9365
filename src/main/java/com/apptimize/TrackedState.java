/*
 * Ties one tracked root view to a one-step path and to the UpdateClock whose state it reads. The
 * factories build that step from a kind ("activity", "item" or "object"), the host class, an
 * optional enclosing class and an optional offset. getState starts from the clock's state and
 * resolves it along the path. refresh and apply rebuild the root node through Flags while the root
 * is still alive and accepted, and toJson describes the last node built.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of a tracked view tree: an activity's window, a dialog's or popup's window (an item), or a
 * hosted object's view (a fragment). It feeds the root node the state of its path.
 */
class TrackedState implements NodeInfo {
    static final String TAG = TrackedState.class.getSimpleName();
    private static final String ACTIVITY = "activity";
    private static final String ITEM = "item";
    private static final String OBJECT = "object";

    /**
     * Held weakly, so this object does not keep the view alive; once the view is collected,
     * refresh returns early.
     */
    private final WeakReference<View> rootRef;
    private final Flags factory;
    private UpdateClock clock;
    private List<TargetId> ids;
    private ViewInfo node;

    private TrackedState(View root, TargetId id, UpdateClock clock, Flags factory) {
        this.rootRef = new WeakReference<View>(root);
        this.ids = Collections.singletonList(id);
        this.clock = clock;
        this.factory = factory;
    }

    static TrackedState forActivity(Activity activity, UpdateClock clock, Flags factory) {
        return new TrackedState(ViewUtils.getActivityRootView(activity),
                Placeholder.create(ACTIVITY, activity.getClass(), null, null), clock, factory);
    }

    /**
     * An item step names the host's class, with the activity's class as its enclosing class.
     */
    static TrackedState forItem(ViewEvent item, Activity activity, View view, UpdateClock clock, Flags factory) {
        return new TrackedState(view, Placeholder.create(ITEM, item.getHost().getClass(), activity.getClass(), null),
                clock, factory);
    }

    /**
     * The offset, which may be null, becomes the step's index.
     */
    static TrackedState forObject(Object object, View view, Integer offset, UpdateClock clock, Flags factory) {
        return new TrackedState(view, Placeholder.create(OBJECT, object.getClass(), null, offset), clock, factory);
    }

    @Override
    public ViewState getState() {
        ViewState state = clock.getState();
        // Each step narrows the state; with the single-step paths built here, this loop makes
        // exactly one resolve call.
        for (TargetId id : ids) {
            state = state.resolve(id, null);
        }
        return state;
    }

    @Override
    public List<TargetId> getTrackingPaths() {
        // Returns a copy, so callers cannot change the stored path.
        return new ArrayList<TargetId>(ids);
    }

    /**
     * Rebuilds the tree under the root against the clock's state and writes the changed values.
     */
    void refresh(UpdateClock clock) {
        // The clock is stored before the root check, so a later getState uses the new clock even
        // when no rebuild happens.
        this.clock = clock;
        View root = rootRef.get();
        if (root == null || !factory.accepts(root)) {
            return;
        }
        // The new node replaces the previous one, and toJson describes only the latest.
        node = factory.createNode(root, this, null);
    }

    /**
     * Moves the root to another path step (a paged object got a new position), then refreshes.
     */
    void apply(TargetId id, UpdateClock clock) {
        this.ids = Collections.singletonList(id);
        refresh(clock);
    }

    JSONObject toJson() {
        // Before the first successful refresh there is no node, so an empty object is returned; a
        // serialization failure is logged and also yields an empty object.
        if (node == null) {
            return new JSONObject();
        }
        try {
            return node.toJson();
        } catch (JSONException e) {
            Log.error(TAG, "describe", e);
            return new JSONObject();
        }
    }
}
