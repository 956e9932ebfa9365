/*
 * Groups a list of variants with a list of event value maps and converts them to and from org.json
 * objects. fromJson builds one set from an object and fromJsonArray repeats that for each array
 * element. toJson and toJsonArray go the other way through fillJson. flattenVariants joins the
 * variants of several sets into one list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSet {

    public final List<Variant> variants;
    public final List<ValueMap> events;
    static boolean loopBreak;

    private static final String[] strings = {decode(""), decode("")};

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // XORs each character with one of five masks chosen by its index modulo 5, so index 5
        // reuses the mask of index 0, then interns the result.
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length != 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public ConfigSet(List<Variant> experiments, List<ValueMap> events) {
        // Wraps the given lists in read-only views without copying them, so later changes to the
        // caller's lists still show through.
        this.variants = Collections.unmodifiableList(experiments);
        this.events = Collections.unmodifiableList(events);
    }

    public static ConfigSet fromJson(JSONObject json) throws JSONException {
        // Variants come from ActionListParser on the whole object, while events come from one
        // array; getJSONArray throws if that array is absent.
        return new ConfigSet(ActionListParser.parseActions(json),
                ValueMap.fromJsonArray(json.getJSONArray(strings[1])));
    }

    public void fillJson(JSONObject json) throws JSONException {
        // Each variant then writes its own fields into the same object, so the caller's object
        // collects the events and all variant data together.
        json.put(strings[0], ValueMap.toJsonArray(events));
        for (Variant experiment : variants) {
            experiment.fillJson(json);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        fillJson(json);
        return json;
    }

    public static List<ConfigSet> fromJsonArray(JSONArray array) throws JSONException {
        List<ConfigSet> list = new ArrayList<>();
        // A single malformed element throws and discards the whole list.
        for (int i = 0; i < array.length(); ++i) {
            list.add(fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    public static JSONArray toJsonArray(List<ConfigSet> configSets) throws JSONException {
        JSONArray array = new JSONArray();
        for (ConfigSet configSet : configSets) {
            array.put(configSet.toJson());
        }
        return array;
    }

    public static List<Variant> flattenVariants(final List<ConfigSet> configSets) {
        // Keeps the order of the sets and of the variants within each; an empty input gives an
        // empty list.
        final List<Variant> list = new ArrayList<>();
        for (ConfigSet configSet : configSets) {
            list.addAll(configSet.variants);
        }
        return list;
    }
}
