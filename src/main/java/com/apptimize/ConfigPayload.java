/*
 * Parses a config payload from JSON into targeting rules, audience, variants, lists of actions and
 * filters, and optional metadata, and writes it back with toJson. Audience and variant conditions
 * are exposed through the EventSource methods. As a visitable node it hands itself to the
 * visitor's visitAction and lists its actions followed by its filters as children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload implements EventSource, VisitableNode {
    final private Targeting targeting;
    final private Audience audience;
    final private Variants variants;
    private final List<Action> actions;
    private final List<Filter> filters;
    private final Config metadata;

    /**
     * Slots used on read are 6 for targeting, 7 for actions, 4 for filters and 5 for metadata;
     * toJson writes under slots 2, 1, 0 and 3 for the same parts.
     */
    private static final String[] keys = {
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt("")
    };

    ConfigPayload(Targeting targeting, Audience audience, Variants variants,
                          List<Action> actions, List<Filter> filters, Config metadata) {
        this.targeting = targeting;
        this.audience = audience;
        this.variants = variants;
        this.actions = actions;
        this.filters = filters;
        this.metadata = metadata;
    }

    /**
     * Absent parts get defaults: targeting falls back to Targeting.empty(), the action and filter
     * lists stay empty, and metadata stays null. An array element that is not an object makes
     * getJSONObject throw JSONException, which aborts the whole parse.
     */
    public static ConfigPayload fromJson(JSONObject json, ApptimizeClient client) throws JSONException, ConfigParseException {
        // When BuildFlags.mode is nonzero, each loop below stops after its first element, so at
        // most one action and one filter are parsed.
        int debug = BuildFlags.mode;

        Targeting targeting = Targeting.empty();
        JSONArray targetingJson = json.optJSONArray(keys[6]);
        if (targetingJson != null) {
            targeting = Targeting.fromJson(targetingJson);
        }

        Audience audience = Audience.fromJson(json, client);

        Variants variants = Variants.fromJson(json, client);

        List<Action> actions = new ArrayList<Action>();
        JSONArray actionsJson = json.optJSONArray(keys[7]);
        if (actionsJson != null) {
            for (int i = 0; i < actionsJson.length(); ++i) {
                JSONObject actionJson = actionsJson.getJSONObject(i);
                actions.add(Action.fromJson(actionJson, client));
                if (debug != 0) {
                    break;
                }
            }
        }

        List<Filter> filters = new ArrayList<Filter>();
        JSONArray filtersJson = json.optJSONArray(keys[4]);
        if (filtersJson != null) {
            for (int i = 0; i < filtersJson.length(); ++i) {
                JSONObject filterJson = filtersJson.getJSONObject(i);
                filters.add(Filter.fromJson(filterJson, client));
                if (debug != 0) {
                    break;
                }
            }
        }

        Config metadata = null;
        JSONObject metadataJson = json.optJSONObject(keys[5]);
        if (metadataJson != null) {
            metadata = Config.fromJson(metadataJson);
        }

        return new ConfigPayload(targeting, audience, variants, actions, filters, metadata);
    }

    /**
     * Targeting is written only when it has rules, actions and filters only when non-empty, and
     * metadata only when non-null. A payload with none of these produces only what audience and
     * variants write.
     */
    public JSONObject toJson() throws JSONException {
        // A nonzero mode makes the loops below serialize at most the first action and the first
        // filter.
        int debug = BuildFlags.mode;
        JSONObject json = new JSONObject();

        if (!targeting.getRules().isEmpty()) {
            JSONArray targetingJson = targeting.toJson();
            json.put(keys[2], targetingJson);
        }

        // Audience and variants add their own fields straight into this object rather than nesting
        // under a key.
        audience.writeTo(json);
        variants.writeTo(json);

        if (!this.actions.isEmpty()) {
            JSONArray actionsArray = new JSONArray();
            for (Action action : this.actions) {
                actionsArray.put(action.toJson());
                if (debug != 0) {
                    break;
                }
            }
            json.put(keys[1], actionsArray);
        }

        if (!filters.isEmpty()) {
            JSONArray filtersArray = new JSONArray();
            for (Filter filter : filters) {
                filtersArray.put(filter.toJson());
                if (debug != 0) {
                    break;
                }
            }
            json.put(keys[0], filtersArray);
        }

        if (metadata != null) {
            json.put(keys[3], metadata.toJson());
        }

        return json;
    }

    @Override
    public List<Condition> getAudienceConditions() {
        return audience.getConditions();
    }

    @Override
    public List<Condition> getVariantConditions() {
        return variants.getConditions();
    }

    public Targeting getTargeting() {
        return targeting;
    }

    /**
     * Returns the stored list itself, so changes by a caller are seen by getChildren and toJson.
     */
    public List<Action> getActions() {
        return actions;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public Config getMetadata() {
        return metadata;
    }

    /**
     * The payload's own visit is delegated to visitAction, and the visitor's boolean is returned
     * unchanged.
     */
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitAction(this);
    }

    @Override
    public List<VisitableNode> getChildren() {
        // A fresh list is built on each call. Actions come before filters, so a payload with two
        // actions and one filter yields its children as action, action, filter.
        List<VisitableNode> children = new ArrayList<VisitableNode>();
        children.addAll(getActions());
        children.addAll(getFilters());

        // The wrapper blocks changes to this list only; the child nodes are the same objects the
        // payload holds.
        return Collections.unmodifiableList(children);
    }

    // XOR every character with a five-value repeating key.
    private static String decrypt(String encrypted) {
        // The key cycles by index modulo 5; for example, index 6 leaves remainder 1 and uses key
        // 118.
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
