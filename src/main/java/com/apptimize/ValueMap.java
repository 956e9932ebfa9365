/*
 * Holds an unmodifiable string-keyed map of values, built either from a JSONObject, with values
 * unwrapped and sanitized, or copied from a Java map. It converts back to JSON for a single map or
 * for a list of maps. countMatches compares this map's entries with another map and uses fallback
 * values for keys the other map lacks. equals compares the two underlying maps.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueMap implements Serializable
{
    /**
     * Both constructors wrap this map as unmodifiable, so it cannot be changed through this object
     * after construction.
     */
    private final Map<String, Object> values;

    public ValueMap(final JSONObject jsonObject) throws JSONException {
        super();
        final boolean loopBreak = ConfigSet.loopBreak;
        final Map<String, Object> map = new HashMap<String, Object>();
        final Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = (String)keys.next();
            // Null keys are skipped, so the map gets no null key from the JSON.
            if (key != null) {
                map.put(key, JsonUtils.unwrap(jsonObject.get(key)));
            }
            if (loopBreak) {
                break;
            }
        }
        // Sanitizing runs before the map is wrapped, while it can still be changed.
        MapSanitizer.sanitize(map);
        this.values = Collections.unmodifiableMap(map);
    }

    public ValueMap(final Map<String, Object> map) {
        super();
        // Copying first means later changes to the caller's map do not show through.
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(map));
    }

    public JSONObject toJson() {
        return new JSONObject(this.values);
    }

    /**
     * Counts the keys whose values match those of the other map, falling back to the given
     * source for missing keys; returns -1 on the first mismatch.
     */
    public int countMatches(final ValueMap valueMap, final FallbackValues fallback) {
        final boolean loopBreak = ConfigSet.loopBreak;
        int count = 0;
        // Example: this map {a:1, b:2}, the other map {a:1} and a fallback giving 2 for b return
        // 2; if the fallback gave 3 for b, the result would be -1.
        for (final String key : this.values.keySet()) {
            Object otherValue;
            // A key present in the other map uses that map's value, even when the value is null,
            // instead of the fallback.
            if (valueMap.values.containsKey(key)) {
                otherValue = valueMap.values.get(key);
                if (loopBreak) {
                    otherValue = fallback.get(key);
                }
            } else {
                otherValue = fallback.get(key);
            }
            if (ObjectUtils.matches(this.values.get(key), otherValue)) {
                ++count;
                if (!loopBreak) {
                    if (loopBreak) {
                        return count;
                    }
                    continue;
                }
            }
            // A single mismatch returns -1 instead of a partial count.
            return -1;
        }
        return count;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ValueMap)) {
            return false;
        }
        final ValueMap valueMap = (ValueMap)o;
        return this.values.equals(valueMap.values);
    }

    /**
     * Array elements are read as JSONObjects; getJSONObject throws JSONException for an element
     * that is not one.
     */
    public static List<ValueMap> fromJsonArray(final JSONArray jsonArray) throws JSONException {
        final boolean loopBreak = ConfigSet.loopBreak;
        final ArrayList<ValueMap> list = new ArrayList<ValueMap>();
        int i = 0;
        while (i < jsonArray.length()) {
            list.add(new ValueMap(jsonArray.getJSONObject(i)));
            ++i;
            if (loopBreak) {
                break;
            }
        }
        return list;
    }

    /**
     * A null list throws NullPointerException at iterator().
     */
    public static JSONArray toJsonArray(final List<ValueMap> list) {
        final boolean loopBreak = ConfigSet.loopBreak;
        final JSONArray jsonArray = new JSONArray();
        final Iterator<ValueMap> iterator = list.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toJson());
            if (loopBreak) {
                break;
            }
        }
        return jsonArray;
    }
}
