/*
 * Holds one conditional config set and converts it to and from JSON. fromJson parses the "any" and
 * "all" condition arrays through Audience.parseConditions, plus the nested "configSet" object, and
 * toJson writes them back under the same keys. As a VisitableNode it hands itself to visitStyle
 * and reports no children, so a visitor walking a definition stops here.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conditional config set: on when one of its "any" conditions matches, or when all of its "all" conditions
 * match and the definition's targeting does.
 */
public class Style implements VisitableNode {
    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final ConfigSet configSet;

    Style(List<Condition> anyConditions, List<Condition> allConditions, ConfigSet configSet) {
        // The copies make the condition lists unmodifiable and detach them from the caller's
        // lists.
        this.anyConditions = Collections.unmodifiableList(new ArrayList<Condition>(anyConditions));
        this.allConditions = Collections.unmodifiableList(new ArrayList<Condition>(allConditions));
        this.configSet = configSet;
    }

    public static Style fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        // The condition arrays are read with optJSONArray, so a missing array passes null to
        // parseConditions, while a missing "configSet" throws JSONException.
        return new Style(Audience.parseConditions(json.optJSONArray("any"), client),
                Audience.parseConditions(json.optJSONArray("all"), client),
                ConfigSet.fromJson(json.getJSONObject("configSet")));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("any", Condition.toJsonArray(anyConditions));
        json.put("all", Condition.toJsonArray(allConditions));
        json.put("configSet", configSet.toJson());
        return json;
    }

    public List<Condition> getAnyConditions() {
        return anyConditions;
    }

    public List<Condition> getAllConditions() {
        return allConditions;
    }

    public ConfigSet getConfigSet() {
        return configSet;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitStyle(this);
    }

    @Override
    public List<VisitableNode> getChildren() {
        return Collections.emptyList();
    }
}
