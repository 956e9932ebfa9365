/*
 * Wraps one Android View in a tree node that mirrors the view hierarchy, resolves experiment state
 * for it and keeps overridden property values applied. State comes from the parent provider
 * resolving this node's path. Applying that state rebuilds the children, tracks each variant,
 * stores the actions and attaches an apply task to the view. Values in pendingValues are written
 * onto the view by applyOverrides, and recordOverride schedules a reapply when a property changes
 * elsewhere; the applying flag and the inProgress set stop these two from re-entering each other.
 * The view is held weakly, so the methods that touch it first check for a cleared reference.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements ViewInfo {

    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Strings are stored masked with a repeating five-value XOR key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Lists a view's properties and finds the binding for a named property.
     */
    final PropertyBindingRegistry attributeBinder;

    /**
     * Values to enforce on the view, keyed by binding; resolving state receives this map through
     * BindingContext, and applyOverrides writes each entry that differs from the view.
     */
    Map<PropertyBinding<?, ?, ?>, Object> pendingValues;

    /**
     * Weak, so the node does not keep a detached view alive; once the reference is cleared,
     * view-dependent methods return empty results or do nothing.
     */
    private final WeakReference<View> viewRef;

    /**
     * Parent node: it supplies the state this node resolves against and the tracking paths that
     * this node's own path is appended to.
     */
    private NodeInfo provider;

    private List<ViewInfo> children;

    /**
     * Position among the parent's children, used in this node's path; rebind may change it.
     */
    private Integer index;

    private final UiExecutor executor;
    
    ViewState state;
    
    private Integer stateVersion = null;

    /**
     * Actions of the last applied state; the fire methods track the events of those whose trigger
     * matches.
     */
    private List<ViewAction> actions = new ArrayList<ViewAction>();

    private final EventTracker tracker;

    final static String TAG = ViewNode.class.getSimpleName();

    private final Flags factory;

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }


    @Override
    public void refresh() {
        // State is recomputed first, then the children are replaced with fresh nodes; unlike
        // refreshChildren, the old children are not propagated.
        rebuild();
        this.children = buildChildren();

    }


    @Override
    public void rebind(NodeInfo provider, Integer index) {
        // A paused node keeps its old provider and index but still rebuilds against them.
        if (!paused) {
            this.provider = provider;
            this.index = index;
        }
        rebuild();
    }

    /**
     * True while applyOverrides writes values, so recordOverride can ignore changes caused by
     * those writes.
     */
    boolean applying = false;

    public ViewNode(View view, NodeInfo provider, Integer index, final Flags factory) {
        boolean shortCircuit = Flags.shortCircuit;
        viewRef = new WeakReference<View>(view);
        this.provider = provider;
        this.index = index;
        this.pendingValues = new HashMap<PropertyBinding<?, ?, ?>, Object>();
        this.factory = factory;
        this.attributeBinder = factory.getBindingRegistry();
        this.executor = factory.getExecutor();
        this.tracker = factory.getTracker();

        children = new ArrayList<ViewInfo>();
        // The node starts with no children and empty state; refresh or rebuild fills them later.
        state = ViewState.empty();

        if (shortCircuit) {
            BaseRunnable.toggled = !BaseRunnable.toggled;
        }


    }

    /**
     * Nothing in this class clears it: once set, rebind no longer changes the provider or index,
     * and propagation stops unless it is a refresh.
     */
    private boolean paused = false;

    @Override
    public void pause() {
        paused = true;
    }


    private ViewState computeState() {
        View view = viewRef.get();
        if (view == null) {
            return ViewState.empty();
        }
        // The context carries the registry, the view and pendingValues, so resolving the state can
        // fill in the values that overrides will later enforce.
        return provider.getState().resolve(buildPath(view), new BindingContext(attributeBinder, view, pendingValues));
    }

    @Override
    public void rebuild() {
        applyState(computeState());
    }

    private void applyState(ViewState newState) {
        boolean shortCircuit = Flags.shortCircuit;

        // Work is skipped only when both the old and new states are empty; any other pair, even
        // two identical non-empty states, is applied in full.
        if (state.isEmpty() && newState.isEmpty()) {
            return;
        }

        // Logs the variant count of the previous state, because the state is replaced on the next
        // line.
        TraceLog.traceView(STRINGS[1] + index + STRINGS[0] + state.getVariants().size(), viewRef.get());

        // Must be stored before the children rebuild, since each child resolves against this
        // node's state through its provider.
        state = newState;

        for (ViewInfo info : children) {
            info.rebuild();
            if (shortCircuit) break;
        }

        for (Variant v : state.getVariants()) {
            TraceLog.traceVariant(STRINGS[2], v);

            // Tracked on every application, so repeated rebuilds track the same variant again.
            tracker.track(v.getId());
            if (shortCircuit) break;

        }

        actions = state.getActions();
        attachListener();

        stateVersion = newState.getVersion();

    }

    @Override
    public JSONObject toJson() throws JSONException {
        return describe();
    }


    /**
     * Build any ViewInfo instances that are contained by the implementation
     *
     * e.g. for ViewGroups
     */
    protected List<ViewInfo> buildChildren() {
        boolean shortCircuit = Flags.shortCircuit;
        List<ViewInfo> childNodes = new ArrayList<ViewInfo>();
        View view = viewRef.get();

        if (view == null) return childNodes;

        // Only ViewGroups have children. Each accepted child gets a node with this as parent and
        // its position in the group as index, so skipped children leave gaps: accepted children at
        // 0 and 2 keep indexes 0 and 2.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, l = group.getChildCount(); i< l; i++) {
                if (factory.accepts(group.getChildAt(i)) || shortCircuit) {
                    childNodes.add(factory.createNode(group.getChildAt(i), this, i));
                }
                if (shortCircuit) break;
            }
        }

        return childNodes;
    }



    @Override
    public void refreshChildren() {
        boolean shortCircuit = Flags.shortCircuit;

        List<ViewInfo> previousChildren = children;

        // The old list is kept so the old children can still be propagated after the swap. visited
        // holds every node of the new subtree, so an old child found in it skips applyPending,
        // while the others reapply their values before recursing.
        children = buildChildren();

        Set<NodeInfo> visited = new HashSet<NodeInfo>();
        collectNodes(visited);

        for (ViewInfo child: previousChildren) {
            child.propagate(false, visited);
            if (shortCircuit) break;
        }

    }

    @Override
    public void collectNodes(Set<NodeInfo> nodes) {
        boolean shortCircuit = Flags.shortCircuit;

        // Depth-first walk that adds every descendant but not this node itself.
        for (ViewInfo child: children) {
            nodes.add(child);

            child.collectNodes(nodes);
            if (shortCircuit) break;
        }

    }


    private JSONObject describe() throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;

        // Must run on the executor's thread; it reads the view and pending values.
        executor.verifyThread();
        View view = viewRef.get();
        if (view == null) return new JSONObject();
        JSONObject json = describeView(view);

        JSONArray attributes = attributeBinder.collect(view);

        // Each collected attribute gets its effective value attached before serializing.
        applyValues(view, attributes);

        if (attributes.length() == 0) {
            Log.warn(TAG, STRINGS[8] + view.getClass().getName());
        }

        JSONArray childIds = new JSONArray();
        for (ViewInfo child : children) {
            childIds.put(child.toJson());
            if (shortCircuit) break;
        }
        json.put(STRINGS[9], childIds);
        json.put(STRINGS[10], attributes);

        return json;
    }


    private void applyValues(View view, JSONArray attrs) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        // For each attribute, the binding is found by name. A pending value for that binding wins;
        // otherwise the value already collected is copied, and the result is written under a
        // separate key.
        for (int i = 0; i < attrs.length(); i++) {

            JSONObject attr = attrs.getJSONObject(i);

            PropertyBinding binding = attributeBinder.find(view, attr.getString(STRINGS[13]));

            Object value;

            if (!pendingValues.containsKey(binding)) {
                value = attr.get(STRINGS[12]);
            }
            else {
                value = pendingValues.get(binding);
                if (shortCircuit) {
                    value = attr.get(STRINGS[12]);
                }
            }

            attr.put(STRINGS[11], value);

            if (shortCircuit) break;
        }
    }



    @Override
    public List<TargetId> getTrackingPaths() {
        View view = viewRef.get();
        if (view == null) return new ArrayList<TargetId>();

        // The provider's list gets this node's path appended, so when the provider is another
        // ViewNode, this node's path follows its parent's.
        List<TargetId> paths = provider.getTrackingPaths();
        paths.add(buildPath(view));

        return paths;
    }



    protected TargetId buildPath(View view) {
        // The path holds only the view's class and this node's index, with no id.
        return Placeholder.create(STRINGS[25], view.getClass(), null, index);
    }


    private JSONObject describeView(View view) throws JSONException {
        Point offset = ViewUtils.getScreenLocation(view);


        JSONObject json = new JSONObject();
        // Left and top include the offset from ViewUtils.getScreenLocation; for example, left 10
        // with an offset x of 100 is reported as 110.
        json.put(STRINGS[19], view.getLeft() + offset.x);
        json.put(STRINGS[16], view.getClass().getName());
        json.put(STRINGS[20], TargetId.toJsonArray(getTrackingPaths()));
        json.put(STRINGS[22], getGestures(view));
        json.put(STRINGS[15], describeScroll(view));
        json.put(STRINGS[21], view.getWidth());
        json.put(STRINGS[24], view.getTop() + offset.y);
        json.put(STRINGS[23], view.getHeight());

        json.put(STRINGS[18], ViewUtils.isHidden(view));


        if (view instanceof ViewGroup) {
            json.put(STRINGS[17], ViewGroupJson.describe((ViewGroup) view));
        }

        return json;
    }

    private JSONObject describeScroll(View view) throws JSONException {
        return new ScrollPosition(this, view);
    }


    protected JSONArray getGestures(final View view) {
        JSONArray gestures = new JSONArray();
        // Only clickability is reported, so a view that is not clickable gets an empty array.
        if (view.isClickable()) {
            gestures.put(STRINGS[14]);
        }

        return gestures;
    }

    @Override
    public void propagate(boolean refresh, final Set<NodeInfo> visited) {
        boolean shortCircuit = Flags.shortCircuit;

        // A refresh goes through even when paused. Children are always called with false, so a
        // paused child skips itself and its whole subtree.
        if (paused && !refresh) return;

        // Nodes already visited skip reapplying but still pass the call on to their children.
        if (!visited.contains(this)) applyPending();

        for (ViewInfo info: children) {
            info.propagate(false, visited);
            if (shortCircuit) break;
        }

    }

    private void applyPending() {
        applyOverrides(Collections.<PropertyBinding>emptySet());
    }

    void applyOverrides(Collection<PropertyBinding> except) {
        boolean shortCircuit = Flags.shortCircuit;

        executor.verifyThread();
        View view = viewRef.get();
        if (view == null) return;

        // The previous flag is saved and restored in finally, so a nested call leaves the outer
        // call's true value intact, even after an exception.
        boolean originalApplyingStatus = applying;
        applying = true;

        try {

            if (!pendingValues.isEmpty()) {

                for (Map.Entry<PropertyBinding<?, ?, ?>, Object> kv : pendingValues.entrySet()) {
                    PropertyBinding binding = kv.getKey();
                    if (except.contains(binding) && !shortCircuit) {
                        continue;
                    }

                    boolean isDirty;
                    try {
                        // A value is written only when the view's current value differs; if
                        // reading fails with either exception, it is written anyway.
                        isDirty = !JsonUtils.valuesEqual(binding.getValue(view), kv.getValue());
                    } catch(final ApException e) {
                        Log.debug(TAG, STRINGS[7] + binding.getName(), e);
                        isDirty = true;
                    } catch (final JSONException e) {
                        Log.debug(TAG, STRINGS[6] + binding.getName(), e);
                        isDirty = true;
                    }

                    if (isDirty) {
                        binding.setValue(view, kv.getValue());
                    }

                    if (shortCircuit) return;
                }

            }


        } finally {
            applying = originalApplyingStatus;
        }
    }

    private void scheduleUpdate(final PropertyBinding binding) {

        // Throws when called off the main thread. Bindings without a pending value are ignored,
        // and the task is posted rather than run immediately.
        if (!AppUtils.isMainThread()) throw new IllegalStateException(STRINGS[4]);

        if (!pendingValues.containsKey(binding)) return;

        final View view = viewRef.get();
        if (view == null) return;

        executor.post(new ViewPropertyTask(this, binding, view));
    }


    private void attachListener() {
        final View view = viewRef.get();
        if (view == null) return;

        // Called on every applied state, so each application attaches a new ViewApplyTask.
        executor.attach(view, new ViewApplyTask(this, view));

    }

    /**
     * Bindings whose override is being handled, so a re-entrant call for the same binding during
     * rebuild is dropped.
     */
    private Set<PropertyBinding<?,?,?>> inProgress = new HashSet<PropertyBinding<?, ?, ?>>();

    @Override
    public void recordOverride(PropertyBinding binding, Method method) {
        // recordOverride might be called due to our own update
        // in that case, we're already in progress so skip

        if (applying || inProgress.contains(binding)) return;


        try {
            // The binding is removed in finally, so an exception from scheduling or rebuilding
            // still clears it; the rebuild runs after the update is posted.
            inProgress.add(binding);
            if (DebugFlags.traceOverrides) OverrideTracer.trace(binding, method);
            scheduleUpdate(binding);

            rebuild();
        } finally {
            inProgress.remove(binding);
        }

    }


    @Override
    public void fireStartActions() {
        boolean shortCircuit = Flags.shortCircuit;
        for (ViewAction action : actions) {
            // Only actions whose trigger equals one fixed value are tracked here; fireEndActions
            // does the same with another value.
            if (action.getTrigger().equals(STRINGS[5])) {
                tracker.track(action.getEvent());
            }
            if (shortCircuit) break;
        }
    }

    @Override
    public void fireEndActions() {
        boolean shortCircuit = Flags.shortCircuit;
        for (ViewAction action : actions) {
            if (action.getTrigger().equals(STRINGS[3])) {
                tracker.track(action.getEvent());
            }
            if (shortCircuit) break;
        }
    }

    @Override
    public ViewState getState() {
        // Child nodes created with this node as provider read this state when they resolve their
        // own.
        return state;
    }



}
