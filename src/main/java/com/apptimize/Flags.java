/*
 * Keeps one ViewInfo node per View in a weak map and installs the method hooks that keep those
 * nodes current. The constructor hooks View attach and click, ViewGroup.addView, AdapterView item
 * clicks and AdapterView layout, and hands each handler this object. createNode builds a node the
 * first time a view is seen, hooks that view and refreshes the node. Later calls for the same view
 * rebind the node it already has. The registry, executor, tracker and hook manager reach nodes and
 * handlers through the getters.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The view-tree factory: builds one node per tracked view and finds it again for a view, and owns the
 * view hooks that refresh nodes or fire their actions. The static flags are control-flow switches that
 * stay false.
 */
class Flags {
    static boolean shortCircuit;
    static boolean singlePass;
    static boolean enabled;
    static boolean debugMode;
    static int guard;

    static final String TAG = Flags.class.getSimpleName();

    private final PropertyBindingRegistry registry;
    final UiExecutor executor;
    private final EventTracker tracker;
    private final ViewHookManager hookManager;
    /**
     * The keys are weak, so a View that is no longer referenced can be collected along with its
     * node. Every access locks this map, because WeakHashMap has no locking of its own.
     */
    private final Map<View, ViewInfo> infos = new WeakHashMap<View, ViewInfo>();

    Flags(ClassLoader resolver, PropertyBindingRegistry registry, UiExecutor executor, LifecycleBridge lifecycle, ApptimizeClient client) {
        this.registry = registry;
        this.executor = executor;
        // The tracker is built over the experiment manager of the lifecycle bridge's
        // ActivityTracker, so both work against the same manager.
        this.tracker = new EventTracker(lifecycle.tracker.experimentManager);
        this.hookManager = new ViewHookManager(this, resolver, client);

        DebugFlags.addHookToHierarchy(View.class, "onAttachedToWindow", new ViewHandler(this));
        DebugFlags.addHookToHierarchy(View.class, "performClick", new ViewClickHandler(this));
        // Both methods are looked up by exact signature. If addView is missing, the item-click
        // hook in this block is skipped as well; the exception is only logged, and the onLayout
        // hook below is still added.
        try {
            DebugFlags.addCheckedHookIfAbsent(ViewGroup.class.getMethod("addView", View.class, int.class, ViewGroup.LayoutParams.class), new ViewGroupHandler(this));
            DebugFlags.addCheckedHookIfAbsent(AdapterView.class.getMethod("performItemClick", View.class, int.class, long.class), new AdapterItemClickHandler(this));
        } catch (NoSuchMethodException e) {
            Log.warn(TAG, "view hooks", e);
        }
        DebugFlags.addHookToHierarchy(AdapterView.class, "onLayout", new AdapterHandler(this));
    }

    boolean accepts(View view) {
        return view != null;
    }

    /**
     * Returns the node of the view, rebinding an existing one under its new parent and index.
     */
    ViewInfo createNode(View view, NodeInfo parent, Integer index) {
        ViewInfo info;
        synchronized (infos) {
            info = infos.get(view);
        }
        // A view that already has a node keeps it: only its parent and index change and its
        // children are refreshed, and the view is not hooked again.
        if (info != null) {
            info.rebind(parent, index);
            info.refreshChildren();
            return info;
        }
        // AdapterViews get their own node type; every other view gets a plain ViewNode.
        info = view instanceof AdapterView ? new AdapterViewNode(view, parent, index, this) : new ViewNode(view, parent, index, this);
        synchronized (infos) {
            infos.put(view, info);
        }
        // The node is stored before the hook is added and before the refresh, so a findInfo call
        // made during either one already finds it.
        hookManager.hookView(view);
        info.refresh();
        return info;
    }

    ViewInfo findInfo(View view) {
        synchronized (infos) {
            return infos.get(view);
        }
    }

    PropertyBindingRegistry getBindingRegistry() {
        return registry;
    }

    UiExecutor getExecutor() {
        return executor;
    }

    EventTracker getTracker() {
        return tracker;
    }

    ViewHookManager getHookManager() {
        return hookManager;
    }
}
