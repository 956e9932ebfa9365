/*
 * Accumulates one user's results for one variant and converts them to and from JSON. increment
 * adds amounts into a running total per metric name, record appends each value to a list per name,
 * and the flag methods set participation and completeness. All mutators and toJson lock the
 * instance, so a JSON snapshot never sees half of an update. fromJson reverses toJson and needs
 * all four keys to be present.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The results the user has collected in one variant: whether the user participated, the counted metrics
 * (incremented by events and values) and the recorded numbers; and whether the variant's results are complete.
 */
class UserContext {
    /**
     * Only ever set to true; nothing here clears it.
     */
    private boolean participated;
    private boolean complete;
    /**
     * Metric name to running sum.
     */
    private final Map<String, Double> increments;
    /**
     * Metric name to every value recorded for it, in recording order.
     */
    private final Map<String, List<Double>> values;

    private UserContext(boolean participated, boolean complete, Map<String, Double> increments, Map<String, List<Double>> values) {
        this.participated = participated;
        this.complete = complete;
        this.increments = increments;
        this.values = values;
    }

    static UserContext newInstance() {
        return new UserContext(false, false, new HashMap<String, Double>(), new HashMap<String, List<Double>>());
    }

    /**
     * A missing key or a non-numeric entry throws JSONException, so a stored record is read whole
     * or not at all.
     */
    static UserContext fromJson(JSONObject json) throws JSONException {
        Map<String, Double> increments = new HashMap<String, Double>();
        JSONObject incrementsJson = json.getJSONObject("increments");
        Iterator<String> keys = incrementsJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            increments.put(key, incrementsJson.getDouble(key));
        }
        Map<String, List<Double>> values = new HashMap<String, List<Double>>();
        JSONObject valuesJson = json.getJSONObject("values");
        keys = valuesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = valuesJson.getJSONArray(key);
            List<Double> list = new ArrayList<Double>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getDouble(i));
            }
            values.put(key, list);
        }
        return new UserContext(json.getBoolean("participated"), json.getBoolean("complete"), increments, values);
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("participated", participated);
        json.put("complete", complete);
        JSONObject incrementsJson = new JSONObject();
        for (Map.Entry<String, Double> entry : increments.entrySet()) {
            // JSONObject.put throws JSONException for NaN or infinite totals, which fails the
            // whole conversion.
            incrementsJson.put(entry.getKey(), entry.getValue().doubleValue());
        }
        json.put("increments", incrementsJson);
        JSONObject valuesJson = new JSONObject();
        for (Map.Entry<String, List<Double>> entry : values.entrySet()) {
            JSONArray array = new JSONArray();
            for (Double value : entry.getValue()) {
                // JSONArray.put rejects NaN and infinity in the same way.
                array.put(value.doubleValue());
            }
            valuesJson.put(entry.getKey(), array);
        }
        json.put("values", valuesJson);
        return json;
    }

    synchronized void markComplete() {
        complete = true;
    }

    synchronized void markIncomplete() {
        complete = false;
    }

    synchronized void participate() {
        participated = true;
    }

    synchronized boolean hasParticipated() {
        return participated;
    }

    synchronized void increment(String name, double amount) {
        Double total = increments.get(name);
        // The first amount starts the total: increment("taps", 1) twice gives 2.0, and a negative
        // amount subtracts.
        increments.put(name, total == null ? amount : total.doubleValue() + amount);
    }

    synchronized void record(String name, double value) {
        List<Double> list = values.get(name);
        // The list is created on the first record for a name, so names with no values never appear
        // in the JSON.
        if (list == null) {
            list = new ArrayList<Double>();
            values.put(name, list);
        }
        list.add(value);
    }
}
