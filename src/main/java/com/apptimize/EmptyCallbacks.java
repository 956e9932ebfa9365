/*
 * A storage session that does nothing. Commit and end are no-ops, read gives null for every key,
 * readAll gives a new empty list on each call, count is zero and getJson returns null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyCallbacks implements StorageSession {
    final DatabaseSession manager;

    public EmptyCallbacks(DatabaseSession manager) {
        this.manager = manager;
    }

    @Override
    public void commit() {
    }

    @Override
    public void end() {
    }

    @Override
    public String read(String key) {
        return null;
    }

    @Override
    public List<JSONObject> readAll() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int count() {
        return 0;
    }

    public JSONObject getJson() {
        return null;
    }
}
