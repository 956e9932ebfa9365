/*
 * Immutable page entry that pairs a name with a type name, a value, and a flag for keeping the
 * app's default. toJson writes the kind and the four fields under the static key names.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named value that a variant or an instant update gives a dynamic variable or a code block.
 */
public class Variable extends PageEntry {
    static final String NAME = "name";
    static final String TYPE = "type";
    static final String VALUE = "value";
    static final String USES_DEFAULT = "useDefault";

    private final String name;
    private final String type;
    private final Object value;
    private final boolean usesDefault;

    Variable(String name, String type, Object value, boolean usesDefault) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.usesDefault = usesDefault;
    }

    /** the key the value is looked up by */
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /** true when the variant keeps the app's default value */
    public boolean usesDefault() {
        return usesDefault;
    }

    /** the kind written to JSON, read back by PageEntry.parse */
    String getKind() {
        return "variable";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KIND, getKind());
        json.put(NAME, name);
        json.put(TYPE, type);
        // put with a null value would remove the key. JSONObject.NULL keeps it present, so a
        // reader can tell a null value from a missing one. wrap turns collections and arrays into
        // JSON.
        json.put(VALUE, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        json.put(USES_DEFAULT, usesDefault);
        return json;
    }
}
