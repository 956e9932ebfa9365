/*
 * A page entry of the "configSet" kind that wraps one config set and writes it back to JSON under
 * the same key it was read from.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry that turns on a config set (a set of view changes).
 */
public class ConfigSetEntry extends PageEntry {
    static final String KIND_CONFIG_SET = "configSet";

    private final ConfigSet configSet;

    ConfigSetEntry(ConfigSet configSet) {
        this.configSet = configSet;
    }

    static ConfigSetEntry fromJson(JSONObject json) throws JSONException {
        // Throws JSONException when the "configSet" object is missing.
        return new ConfigSetEntry(ConfigSet.fromJson(json.getJSONObject(KIND_CONFIG_SET)));
    }

    public ConfigSet getConfigSet() {
        return configSet;
    }

    @Override
    void addStylesTo(List<ConfigSet> styles) {
        // Adds exactly one element, its own config set, to the list it is given.
        styles.add(configSet);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // toJson writes the kind marker next to the nested set, so the result has the shape that
        // fromJson reads.
        json.put(KIND, KIND_CONFIG_SET);
        json.put(KIND_CONFIG_SET, configSet.toJson());
        return json;
    }
}
