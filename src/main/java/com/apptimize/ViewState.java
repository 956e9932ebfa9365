/*
 * For one node of the view tree, holds the Variants and ViewActions of the active config sets.
 * They are split into those aimed at this node and those still waiting on a deeper path. create
 * flattens every config set into parallel path and item lists. resolve is called once per child
 * step and peels the first TargetId off each matching path, so repeated calls walk a state down
 * the tree until items land in the variants or actions lists. getBindings then folds this node's
 * variants into one value per property.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The visual changes (Variants) and view actions of the active config sets, as seen
 * from one node of the view tree: the ones that target this node, and the ones that target nodes below
 * it with the rest of their path.
 */
class ViewState {
    private static final String TAG = ViewState.class.getSimpleName();

    private final Integer version;
    /**
     * paths and items are parallel: paths.get(i) is the remaining route to items.get(i), and both
     * are only ever appended in pairs, so their indexes stay aligned.
     */
    private final List<List<TargetId>> paths = new ArrayList<List<TargetId>>();
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Items whose path ended exactly at this node; only resolve on a parent state fills this list
     * and actions.
     */
    private final List<Variant> variants = new ArrayList<Variant>();
    private final List<ViewAction> actions = new ArrayList<ViewAction>();

    private ViewState(Integer version) {
        this.version = version;
    }

    static ViewState empty() {
        // An empty state has no version, so getVersion returns null for it, unlike states built by
        // create.
        return new ViewState(null);
    }

    static ViewState create(List<ConfigSet> configSets, int version) {
        ViewState state = new ViewState(version);
        // Config sets are taken in list order and, within each, variants before events; this order
        // decides which variant wins in getBindings.
        for (ConfigSet configSet : configSets) {
            for (Variant variant : configSet.variants) {
                state.add(variant.getPath(), variant);
            }
            for (ValueMap values : configSet.events) {
                ViewAction action = ViewAction.fromValues(values);
                state.add(action.getPath(), action);
            }
        }
        return state;
    }

    private void add(JSONArray path, Object item) {
        // Items without a path are dropped, as are paths that parse to no ids: resolve reads
        // path.get(0), so an empty path must never be stored.
        if (path == null) {
            return;
        }
        try {
            List<TargetId> ids = TargetId.fromJsonArray(path);
            if (!ids.isEmpty()) {
                paths.add(ids);
                items.add(item);
            }
        } catch (JSONException e) {
            // A malformed path is logged and only that item is skipped, so one bad entry does not
            // stop create.
            Log.warn(TAG, "bad path " + path, e);
        }
    }

    /**
     * The state of the child reached through the given path step.
     */
    ViewState resolve(TargetId id, BindingContext context) {
        // The child keeps the parent's version, so every state resolved from one create call
        // carries the same number.
        ViewState child = new ViewState(version);
        for (int i = 0; i < paths.size(); i++) {
            List<TargetId> path = paths.get(i);
            // Only paths whose first step equals id belong to this child; TargetId's equals
            // decides the match.
            if (!path.get(0).equals(id)) {
                continue;
            }
            Object item = items.get(i);
            // Example: a path [A, B, C] resolved with A becomes [B, C] in the child; resolving
            // that with B leaves [C]; resolving with C moves the item into variants or actions.
            if (path.size() > 1) {
                // subList is a view backed by the parent's path list, so the stored path lists
                // must not be changed while resolved children exist.
                child.paths.add(path.subList(1, path.size()));
                child.items.add(item);
            } else if (item instanceof Variant) {
                child.variants.add((Variant) item);
            } else {
                // Anything that is not a Variant is taken as a ViewAction; create only ever adds
                // these two kinds.
                child.actions.add((ViewAction) item);
            }
        }
        return child;
    }

    boolean isEmpty() {
        // A state that holds only deeper paths is not empty, since a descendant may still match
        // them.
        return paths.isEmpty() && variants.isEmpty() && actions.isEmpty();
    }

    /**
     * The changes that target this node (their participation is recorded when applied).
     */
    List<Variant> getVariants() {
        return variants;
    }

    /**
     * The values to write on this node, property name to value: one per property, the last change winning.
     */
    Collection<Map.Entry<String, Object>> getBindings() {
        // LinkedHashMap keeps each key at its first position while a later put replaces its value:
        // variants keyed x, y, x give entries x then y, with x holding the third variant's value.
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Variant variant : variants) {
            values.put(variant.getKey(), variant.getPropertyValue());
        }
        return values.entrySet();
    }

    List<ViewAction> getActions() {
        return actions;
    }

    Integer getVersion() {
        return version;
    }
}
