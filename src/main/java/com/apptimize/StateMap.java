/*
 * Two parallel maps share the same key type, both weak or both strong as chosen at construction. A
 * key may appear in only one of them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.LinkedHashSet;

/**
 * The tracked state and the target ids of each key (activity, item or hosted object).
 */
class StateMap<K> {
    private final Map<K, TrackedState> states;
    private final Map<K, List<TargetId>> targetIds;

    StateMap(boolean weakKeys) {
        if (weakKeys) {
            // With weak keys, an entry disappears once its key is no longer strongly reachable, so
            // tracked activities or objects are not kept alive by this map.
            this.states = new WeakHashMap<K, TrackedState>();
            this.targetIds = new WeakHashMap<K, List<TargetId>>();
        } else {
            this.states = new HashMap<K, TrackedState>();
            this.targetIds = new HashMap<K, List<TargetId>>();
        }
    }

    TrackedState getState(K key) {
        return states.get(key);
    }

    void putState(K key, TrackedState state) {
        states.put(key, state);
    }

    List<TargetId> getTargetIds(K key) {
        return targetIds.get(key);
    }

    void putTargetIds(K key, List<TargetId> ids) {
        targetIds.put(key, ids);
    }

    Collection<TrackedState> states() {
        // Returns a copy of the values, so callers can iterate while the map changes.
        return new ArrayList<TrackedState>(states.values());
    }

    Set<K> keys() {
        // Keys of both maps without duplicates: the keys of states first, then any keys found only
        // in targetIds.
        Set<K> keys = new LinkedHashSet<K>(states.keySet());
        keys.addAll(targetIds.keySet());
        return keys;
    }

    void reset(K key) {
        // Both maps drop the key together so they stay in step.
        states.remove(key);
        targetIds.remove(key);
    }
}
