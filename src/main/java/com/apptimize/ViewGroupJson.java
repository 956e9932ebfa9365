/*
 * Builds a JSON object with a ViewGroup's current child count and clipChildren flag, read at the
 * moment of the call.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ViewGroup part of a view's description for the editor.
 */
final class ViewGroupJson {
    /**
     * Private so the class is only a holder for the static describe method.
     */
    private ViewGroupJson() {
    }

    static JSONObject describe(ViewGroup group) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("childCount", group.getChildCount());
        json.put("clipChildren", group.getClipChildren());
        return json;
    }
}
