/*
 * Immutable node of the config tree, built from JSON by fromJson and written back by toJson; its
 * entries are its children for visitors. isInstantUpdate and isWinner only test for a non-null id,
 * and nothing prevents both being set. Timestamps are kept as epoch milliseconds and turned into
 * Dates on request.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instant update or a winner: entries given to every user the definition targets.
 */
public class Page implements VisitableNode {
    private final String name;
    private final Long instantUpdateId;
    private final Long winnerId;
    private final Long createdAt;
    private final Long updatedAt;
    private final List<PageEntry> entries;

    Page(String name, Long instantUpdateId, Long winnerId, Long createdAt, Long updatedAt, List<PageEntry> entries) {
        this.name = name;
        this.instantUpdateId = instantUpdateId;
        this.winnerId = winnerId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        // Copied and wrapped read-only, so getEntries and getChildren return a list that no caller
        // can change.
        this.entries = Collections.unmodifiableList(new ArrayList<PageEntry>(entries));
    }

    public static Page fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        List<PageEntry> entries = new ArrayList<PageEntry>();
        // A missing or null entries array gives an empty page; each element goes through
        // PageEntry.parse with the client.
        JSONArray array = json.optJSONArray("entries");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                entries.add(PageEntry.parse(array.getJSONObject(i), client));
            }
        }
        return new Page(json.optString("name", null), optLong(json, "instantUpdateId"), optLong(json, "winnerId"),
                optLong(json, "createdAt"), optLong(json, "updatedAt"), entries);
    }

    private static Long optLong(JSONObject json, String key) throws JSONException {
        // isNull covers both an absent key and a JSON null, so either one reads as null; a
        // non-numeric value makes getLong throw.
        return json.isNull(key) ? null : json.getLong(key);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value drops the key, so absent fields stay absent and
        // fromJson reads them back as null.
        json.put("name", name);
        json.put("instantUpdateId", instantUpdateId);
        json.put("winnerId", winnerId);
        json.put("createdAt", createdAt);
        json.put("updatedAt", updatedAt);
        JSONArray array = new JSONArray();
        for (PageEntry entry : entries) {
            array.put(entry.toJson());
        }
        // entries is always written, as [] for an empty page.
        json.put("entries", array);
        return json;
    }

    public String getName() {
        return name;
    }

    public boolean isInstantUpdate() {
        return instantUpdateId != null;
    }

    public Long getInstantUpdateId() {
        return instantUpdateId;
    }

    public boolean isWinner() {
        return winnerId != null;
    }

    public Long getWinnerId() {
        return winnerId;
    }

    public Date getCreatedAt() {
        // A new Date is made on each call, so callers cannot change the stored time.
        return createdAt == null ? null : new Date(createdAt);
    }

    public Date getUpdatedAt() {
        return updatedAt == null ? null : new Date(updatedAt);
    }

    public List<PageEntry> getEntries() {
        return entries;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitPage(this);
    }

    @Override
    public List<PageEntry> getChildren() {
        return entries;
    }
}
