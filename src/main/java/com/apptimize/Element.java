/*
 * Holds a flag rule as an immutable name plus a list of conditions, and converts it to and from
 * JSON. In definition-tree walks it is a leaf: the visitor sees it, but the walk never goes below
 * it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flag rule: the flag of this name is true for a user who matches all of its conditions.
 */
public class Element implements VisitableNode {
    private final String name;
    private final List<Condition> conditions;

    Element(String name, List<Condition> conditions) {
        this.name = name;
        // The list is copied and then wrapped, so later changes to the caller's list do not reach
        // the rule, and getConditions callers cannot change it.
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    public static Element fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        // A missing conditions array is passed to parseConditions as null, while a missing name
        // throws JSONException.
        return new Element(json.getString("name"), Audience.parseConditions(json.optJSONArray("conditions"), client));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("conditions", Condition.toJsonArray(conditions));
        return json;
    }

    public String getName() {
        return name;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitElement(this);
    }

    @Override
    public List<VisitableNode> getChildren() {
        return Collections.emptyList();
    }
}
