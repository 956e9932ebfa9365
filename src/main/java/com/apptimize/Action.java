/*
 * Action holds one test variant of the definition tree. fromJson builds it from a server object
 * and toJson writes it back under the same keys, so a round trip keeps the id, names, phase,
 * cycle, start time and entries. Each element of "entries" is parsed by PageEntry.parse with the
 * client passed through. The parsed list is exposed both as getFlags and as getChildren, so
 * visitors walking the tree reach the entries below this variant, and accept hands the node to
 * Visitor.visitVariant and returns its answer.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A test variant of the definition tree: the test and variant it stands for, and the entries (variables, config
 * sets) a user enrolled in it gets.
 */
public class Action implements VisitableNode {
    private final long id;
    private final String name;
    private final String variantName;
    private final long variantId;
    private final long groupId;
    private final int phase;
    private final int cycle;
    private final Long startTime;
    /**
     * The entries of this variant in server order, read-only after construction.
     */
    private final List<PageEntry> flags;

    Action(long id, String name, String variantName, long variantId, long groupId, int phase, int cycle,
           Long startTime, List<PageEntry> flags) {
        this.id = id;
        this.name = name;
        this.variantName = variantName;
        this.variantId = variantId;
        this.groupId = groupId;
        this.phase = phase;
        this.cycle = cycle;
        this.startTime = startTime;
        // The list is copied before it is wrapped, so later changes to the caller's list don't
        // reach this node, and the exposed list cannot be modified.
        this.flags = Collections.unmodifiableList(new ArrayList<PageEntry>(flags));
    }

    /**
     * A missing or null "entries" leaves the variant with no entries. "id" and "name" are
     * required: a missing one makes getLong or getString throw JSONException.
     */
    public static Action fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        List<PageEntry> flags = new ArrayList<PageEntry>();
        JSONArray entries = json.optJSONArray("entries");
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                flags.add(PageEntry.parse(entries.getJSONObject(i), client));
            }
        }
        // isNull is true both for an absent key and for an explicit null, so either gives a null
        // start time instead of an exception.
        Long startTime = json.isNull("startTime") ? null : json.getLong("startTime");
        // Optional numbers default to 0, except cycle, which defaults to -1 to match getCycle's
        // meaning; variantName defaults to null.
        return new Action(json.getLong("id"), json.getString("name"), json.optString("variantName", null),
                json.optLong("variantId"), json.optLong("groupId"), json.optInt("phase"), json.optInt("cycle", -1),
                startTime, flags);
    }

    /**
     * A null variantName or startTime makes JSONObject.put remove the key, so such fields are left
     * out rather than written as null, and fromJson reads them back as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("variantName", variantName);
        json.put("variantId", variantId);
        json.put("groupId", groupId);
        json.put("phase", phase);
        json.put("cycle", cycle);
        json.put("startTime", startTime);
        JSONArray entries = new JSONArray();
        for (PageEntry flag : flags) {
            entries.put(flag.toJson());
        }
        json.put("entries", entries);
        return json;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVariantName() {
        return variantName;
    }

    public long getVariantId() {
        return variantId;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getPhase() {
        return phase;
    }

    /** the enrollment cycle, -1 when the test does not record participation attributes */
    public int getCycle() {
        return cycle;
    }

    public Long getStartTime() {
        return startTime;
    }

    public List<PageEntry> getFlags() {
        return flags;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitVariant(this);
    }

    @Override
    public List<PageEntry> getChildren() {
        return flags;
    }
}
