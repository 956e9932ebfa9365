/*
 * Represents an allocation node: an id and an immutable list of arms. It converts to and from JSON
 * and exposes the arms as its walk children. indexOf picks an arm by hashing the filter id with
 * two user keys through CRC32, so the same inputs always get the same arm.
 */
package com.apptimize;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An allocation point: a user gets exactly one of its arms, chosen from the two ids the walk is given.
 */
public class Filter implements VisitableNode {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final long id;
    private final List<ConfigPayload> arms;

    Filter(long id, List<ConfigPayload> arms) {
        this.id = id;
        this.arms = Collections.unmodifiableList(new ArrayList<ConfigPayload>(arms));
    }

    public static Filter fromJson(JSONObject json, ApptimizeClient client) throws JSONException, ConfigParseException {
        List<ConfigPayload> arms = new ArrayList<ConfigPayload>();
        // A missing arms array yields a filter with no arms, and indexOf then returns null.
        JSONArray array = json.optJSONArray("arms");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                arms.add(ConfigPayload.fromJson(array.getJSONObject(i), client));
            }
        }
        return new Filter(json.getLong("id"), arms);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        JSONArray array = new JSONArray();
        for (ConfigPayload arm : arms) {
            array.put(arm.toJson());
        }
        json.put("arms", array);
        return json;
    }

    public long getId() {
        return id;
    }

    /**
     * The arm for these ids: the same ids always get the same arm of this filter, arms are equally likely.
     * Null when there is no arm or neither id.
     */
    public Integer indexOf(String key1, String key2) {
        if (arms.isEmpty() || (key1 == null && key2 == null)) {
            return null;
        }
        CRC32 crc = new CRC32();
        // The id is mixed in so that different filters split the same user independently. A null
        // key becomes the text null; for example, id 7 with keys a and null hashes the text
        // 7:a:null.
        crc.update((id + ":" + key1 + ":" + key2).getBytes(UTF8));
        // getValue is an unsigned 32-bit number held in a long, so the remainder is never
        // negative; for example, a value of 10 with 3 arms gives arm 1.
        return (int) (crc.getValue() % arms.size());
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visitFilter(this);
    }

    @Override
    public List<ConfigPayload> getChildren() {
        return arms;
    }
}
