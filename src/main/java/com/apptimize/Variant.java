/*
 * Abstract base for view changes. It wraps the raw JSON object of one change and reads its fields
 * on demand. Every getter copes with a null value and returns an empty kind, id -1, or null.
 * putFields copies every key of the JSON into a target object, toJson builds a fresh object that
 * way, and fillJson delegates to the subclass's appendEntry.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view change of a config set, kept as the JSON it came from.
 */
public abstract class Variant {
    static int flowControl;

    private final JSONObject value;

    Variant(JSONObject value) {
        this.value = value;
    }

    /** the JSON of the change, null for an empty one */
    public JSONObject getValue() {
        return this.value;
    }

    public String getKind() {
        // optString also yields an empty string when the key is missing, so null JSON and an entry
        // without a kind read alike.
        return this.value == null ? "" : this.value.optString(PageEntry.KIND);
    }

    /** the id of the test whose participation applying the change records, -1 when none */
    public long getId() {
        // optLong also turns an id that cannot be read as a number into -1.
        return this.value == null ? -1 : this.value.optLong("id", -1);
    }

    /** the path of the view the change targets */
    public JSONArray getPath() {
        return this.value == null ? null : this.value.optJSONArray("path");
    }

    /** the name of the view property the change sets */
    public String getKey() {
        // The null fallback keeps a missing key as null rather than an empty string.
        return this.value == null ? null : this.value.optString("key", null);
    }

    /** the value the change sets the property to */
    public Object getPropertyValue() {
        return this.value == null ? null : this.value.opt("value");
    }

    /** writes the fields of the change into the given JSON */
    public void putFields(JSONObject json) throws JSONException {
        if (this.value == null) {
            return;
        }
        Iterator<String> keys = this.value.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are shared, not copied, so nested objects and arrays in the target are the
            // same instances as in this change. Keys that json already has are overwritten.
            json.put(key, this.value.get(key));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        putFields(json);
        return json;
    }

    /** adds the change to the JSON of its config set, where ActionListParser reads it back */
    public abstract void appendEntry(JSONObject results) throws JSONException;

    public void fillJson(JSONObject json) throws JSONException {
        appendEntry(json);
    }

    public String describe() {
        return toString();
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
