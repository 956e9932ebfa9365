/*
 * Builds a small JSON description of the device from android.os.Build: the platform, OS release,
 * API level, and manufacturer and model joined by a space.
 */
package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes this device to the live editor.
 */
final class ClientInfo {
    private ClientInfo() {
    }

    /**
     * Builds a new object on each call, so callers may change the result freely.
     */
    static JSONObject describe() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("platform", "Android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("apiLevel", Build.VERSION.SDK_INT);
        info.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        return info;
    }
}
