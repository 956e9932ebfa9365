package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyCallbacks implements SessionListener {
    final SessionManager2 manager;

    public EmptyCallbacks(SessionManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionEnd() {
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public JSONObject getJson() {
        return null;
    }
}
