/*
 * Base of all page and variant entries: parse picks the subclass from the kind field, and the rest
 * of the class gives leaf defaults, namely a visit as a style group, no children and no config
 * sets.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of a variant or of an instant-update/winner page: a variable value or a config set.
 */
public abstract class PageEntry implements VisitableNode {
    static final String KIND = "kind";

    /**
     * Builds the entry its kind names; variables of an unknown kind are plain Variables.
     */
    public static PageEntry parse(JSONObject json, ApptimizeClient client) throws JSONException {
        // optString gives "" when kind is absent, so an entry without a kind falls through to a
        // plain Variable.
        String kind = json.optString(KIND);
        if (ConfigSetEntry.KIND_CONFIG_SET.equals(kind)) {
            return ConfigSetEntry.fromJson(json);
        }
        // Every entry that is not a config set needs a name; usesDefault defaults to false.
        String name = json.getString(Variable.NAME);
        boolean usesDefault = json.optBoolean(Variable.USES_DEFAULT);
        Object value = JsonUtils.unwrap(json.opt(Variable.VALUE));
        if (TestSpec.KIND_TEST.equals(kind)) {
            // Test and string kinds cast the value, so it must be a JSON string or null here; the
            // test type is optional.
            return new TestSpec(name, (String) value, usesDefault, json.optString(Variable.TYPE, null), null);
        }
        if (StringExperimentValue.KIND_STRING.equals(kind)) {
            return new StringExperimentValue(name, (String) value, usesDefault,
                    json.optString(StringExperimentValue.SUBTYPE, null));
        }
        if (WinnerVariable.KIND_WINNER.equals(kind)) {
            // Winner and plain variables require a type, and getString throws without one.
            return new WinnerVariable(name, json.getString(Variable.TYPE), value, usesDefault);
        }
        return new Variable(name, json.getString(Variable.TYPE), value, usesDefault);
    }

    public abstract JSONObject toJson() throws JSONException;

    /** adds the config sets this entry carries */
    void addStylesTo(List<ConfigSet> styles) {
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitStyleGroup(this);
    }

    @Override
    public List<VisitableNode> getChildren() {
        return Collections.emptyList();
    }
}
