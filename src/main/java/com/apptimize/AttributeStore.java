/*
 * Keeps attribute maps per EventType scope, all behind one lock. Writers merge into a scope and
 * learn whether anything changed. Readers get a copy of one scope, a combined map of all scopes,
 * or a filtered combined map. toJson and load save and restore chosen scopes, and load replaces
 * them outright. Scope maps are created lazily by scope(), which every accessor except toJson and
 * load's initial removal goes through.
 */
package com.apptimize;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attributes of each scope (EventType). Updates merge into a scope; a null value removes the key.
 * The combined view lists every scope in declaration order, the OVERRIDE scope last so that it wins.
 */
class AttributeStore {
    /**
     * EnumMap keeps scopes in EventType declaration order, which getAll relies on when it merges
     * them.
     */
    private final Map<EventType, Map<String, Object>> attributes = new EnumMap<EventType, Map<String, Object>>(EventType.class);

    /**
     * Merges the given attributes into the scope.
     *
     * @return true when a value changed
     */
    synchronized boolean setAttributes(EventType type, Map<String, Object> values) {
        Map<String, Object> scope = scope(type);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                // Removing a null-valued key counts as a change only if the key was present.
                changed |= scope.containsKey(entry.getKey());
                scope.remove(entry.getKey());
            } else {
                // put returns the old value, so storing 5 over 5 reports no change, while storing
                // over an absent key (old null) always reports one.
                changed |= !value.equals(scope.put(entry.getKey(), value));
            }
        }
        return changed;
    }

    /**
     * Clears the scope.
     */
    synchronized void clear(EventType type) {
        // The whole scope map is dropped; the next access creates a fresh empty one.
        attributes.remove(type);
    }

    synchronized Map<String, Object> getAttributes(EventType type) {
        // A copy is returned, so later updates to the scope are not visible through it.
        return Collections.unmodifiableMap(new HashMap<String, Object>(scope(type)));
    }

    synchronized Object getValue(EventType type, String key) {
        return scope(type).get(key);
    }

    synchronized Map<String, Object> getAll() {
        Map<String, Object> all = new HashMap<String, Object>();
        // For a key set in two non-override scopes, the one declared later in EventType wins.
        // OVERRIDE is skipped here and applied after the loop, so it wins whatever its declared
        // position.
        for (EventType type : EventType.values()) {
            if (type != EventType.OVERRIDE) {
                all.putAll(scope(type));
            }
        }
        all.putAll(scope(EventType.OVERRIDE));
        return all;
    }

    synchronized Map<String, Object> getFiltered(EntryFilter filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        // getAll takes the same lock again, which is fine because Java monitors are reentrant.
        for (Map.Entry<String, Object> entry : getAll().entrySet()) {
            if (filter.matches(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The stored form of the given scopes: one JSON object per scope, under the scope's name.
     */
    synchronized JSONObject toJson(Set<EventType> types) throws JSONException {
        JSONObject json = new JSONObject();
        for (EventType type : types) {
            Map<String, Object> scope = attributes.get(type);
            // Absent or empty scopes are not written, so loading this JSON later leaves those
            // scopes empty.
            if (scope != null && !scope.isEmpty()) {
                json.put(type.name(), new JSONObject(scope));
            }
        }
        return json;
    }

    /**
     * Replaces the given scopes with their stored form (a scope missing from the JSON is cleared).
     */
    synchronized void load(Set<EventType> types, JSONObject json) throws JSONException {
        for (EventType type : types) {
            // The old scope is removed first, so keys missing from the stored form do not survive
            // the load; a null json clears every listed scope.
            attributes.remove(type);
            JSONObject scopeJson = json == null ? null : json.optJSONObject(type.name());
            if (scopeJson == null) {
                continue;
            }
            Map<String, Object> scope = scope(type);
            Iterator<String> keys = scopeJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                scope.put(key, scopeJson.get(key));
            }
        }
    }

    /**
     * Creates and stores an empty map on first use, so even a read such as getValue leaves an
     * entry for the scope.
     */
    private Map<String, Object> scope(EventType type) {
        Map<String, Object> scope = attributes.get(type);
        if (scope == null) {
            scope = new HashMap<String, Object>();
            attributes.put(type, scope);
        }
        return scope;
    }
}
