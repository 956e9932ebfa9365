/*
 * Static helpers that convert between org.json trees and plain Java maps and lists. unwrap and
 * wrap choose by the value's type and recurse through toMap, toList, toJsonObject and toJsonArray,
 * so a nested structure converts in one call. toStringMap is a flat variant, and valuesEqual
 * compares two values after unwrapping both.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values and plain maps and lists.
 */
final class JsonUtils {

    private JsonUtils() {
    }

    /** JSONObject to Map, JSONArray to List, JSONObject.NULL to null, recursively; other values as they are */
    static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // NULL is compared by identity because it is the library's single sentinel instance.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }

    /** Map to JSONObject, List to JSONArray, null to JSONObject.NULL, recursively */
    static Object wrap(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        // Any Collection, a Set included, is first copied to a list, so its iteration order
        // becomes the array order.
        if (value instanceof Collection) {
            return toJsonArray(new ArrayList<Object>((Collection<?>) value));
        }
        // null becomes JSONObject.NULL so the key or slot is kept; putting a plain null into a
        // JSONObject removes the key instead.
        if (value == null) {
            return JSONObject.NULL;
        }
        return value;
    }

    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        // A HashMap, so the key order of the JSON is not kept.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(json.get(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrap(array.get(i)));
        }
        return list;
    }

    static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
            // becomes "null". Two keys with the same text collide, and the later one wins.
            json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
        }
        return json;
    }

    static JSONArray toJsonArray(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            array.put(wrap(value));
        }
        return array;
    }

    static Map<String, String> toStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is read with getString; nested objects and arrays are not unwrapped here.
            map.put(key, json.getString(key));
        }
        return map;
    }

    /** equality of two values, JSON values compared by content */
    static boolean valuesEqual(Object first, Object second) throws JSONException {
        // Both sides are unwrapped first, so JSON containers compare as Map and List values and
        // JSONObject.NULL compares as null.
        return ObjectUtils.areEqual(unwrap(first), unwrap(second));
    }
}
