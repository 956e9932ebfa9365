/*
 * Value type for one step of a view path, with JSON conversion for single steps and for lists.
 * toJson always writes "key" and "class", and writes "parent" and "index" only when set. fromJson
 * reads them back and leaves absent optional fields null, so a round trip keeps the step equal.
 * equals and hashCode cover all four fields and treat null as a value, so steps work as map keys
 * and path lists compare step by step.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a view path: a kind key, a class, an optional enclosing class and an optional index.
 * A list of them, outermost first, addresses a view for visual changes, targeting and the editor.
 */
class TargetId {
    private static final String KEY = "key";
    private static final String CLASS = "class";
    private static final String PARENT = "parent";
    private static final String INDEX = "index";

    final String key;
    final String className;
    final String parentName;
    /**
     * Null when the step has no index; an Integer is used so that an absent index differs from
     * index 0.
     */
    final Integer index;

    TargetId(String key, String className, String parentName, Integer index) {
        this.key = key;
        this.className = className;
        this.parentName = parentName;
        this.index = index;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY, key);
        json.put(CLASS, className);
        if (parentName != null) {
            json.put(PARENT, parentName);
        }
        if (index != null) {
            json.put(INDEX, index.intValue());
        }
        return json;
    }

    static TargetId fromJson(JSONObject json) throws JSONException {
        // key and class are required and throw JSONException when absent; the optional fields are
        // checked with has, so they stay null when missing.
        return new TargetId(json.getString(KEY), json.getString(CLASS),
                json.has(PARENT) ? json.getString(PARENT) : null,
                json.has(INDEX) ? Integer.valueOf(json.getInt(INDEX)) : null);
    }

    static JSONArray toJsonArray(List<TargetId> ids) throws JSONException {
        JSONArray array = new JSONArray();
        for (TargetId id : ids) {
            array.put(id.toJson());
        }
        return array;
    }

    static List<TargetId> fromJsonArray(JSONArray array) throws JSONException {
        List<TargetId> ids = new ArrayList<TargetId>();
        // Keeps the array order, so the outermost step stays first.
        for (int i = 0; i < array.length(); i++) {
            ids.add(fromJson(array.getJSONObject(i)));
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TargetId)) {
            return false;
        }
        TargetId other = (TargetId) o;
        return same(key, other.key) && same(className, other.className)
                && same(parentName, other.parentName) && same(index, other.index);
    }

    private static boolean same(Object a, Object b) {
        // Null-tolerant equality: two nulls are equal, while null and a value are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, using the usual multiplier of 31, so
        // equal steps hash alike; a null field contributes 0.
        int hash = key == null ? 0 : key.hashCode();
        hash = 31 * hash + (className == null ? 0 : className.hashCode());
        hash = 31 * hash + (parentName == null ? 0 : parentName.hashCode());
        return 31 * hash + (index == null ? 0 : index.hashCode());
    }

    @Override
    public String toString() {
        // Compact form for logs; for example, key "view", class "Button", parent "Main" and index
        // 2 give view:Button<Main#2, and absent parts are left out.
        return key + ":" + className + (parentName == null ? "" : "<" + parentName) + (index == null ? "" : "#" + index);
    }
}
