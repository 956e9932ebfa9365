/*
 * Holds a read-only snapshot of variant pairs keyed by id, a list of in-flight pairs, and a
 * revision number. fromJson parses the keyed map and the list, reads the revision, passes the map
 * through any overrides, and only then builds the snapshot, which copies both collections. toJson
 * writes the map, the list and the revision back out under the instance lock.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariantSnapshot {

    private final static String logTag = VariantSnapshot.class.getSimpleName();

    private final Map<Long, SnapshotPair> variantMap;
    private final List<SnapshotPair> variantList;
    private final long revision;

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // The while loop checks the length before touching the first character; each character is
        // XORed with a mask that repeats every five positions.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    VariantSnapshot(Map<Long, SnapshotPair> variantMap, List<SnapshotPair> variantList, long revision) {
        // Copies both collections before wrapping them read-only, so later changes to the caller's
        // map or list do not reach the snapshot.
        this.variantMap = Collections.unmodifiableMap(new HashMap<Long, SnapshotPair>(variantMap));
        this.variantList = Collections.unmodifiableList(new ArrayList<SnapshotPair>(variantList));
        this.revision = revision;
        if (variantMap == null || variantList == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Starts at revision 1 with an empty map and an empty list.
     */
    VariantSnapshot() { //creates default snapshot
        variantMap = Collections.unmodifiableMap(new HashMap<Long, SnapshotPair>());
        variantList = Collections.unmodifiableList(new ArrayList<SnapshotPair>());
        revision = 1;
    }

    public static VariantSnapshot fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        Map<Long, SnapshotPair> variantMap = parseVariantMap(json, client);
        List<SnapshotPair> variantList = parseVariantList(json, client);
        long revision = json.getLong(strings[6]);

        // Overrides receive the still-mutable map here, before the constructor copies it into a
        // read-only view.
        applyOverrides(json, variantMap);
        return new VariantSnapshot(variantMap, variantList, revision);
    }

    private static Map<Long, SnapshotPair> parseVariantMap(final JSONObject json, final ApptimizeClient client) throws JSONException {
        final Map<Long, SnapshotPair> variantMap = new HashMap<>();
        // A JSON object without this key yields an empty map rather than an error.
        if (!json.has(strings[2])) {
            return variantMap;
        }

        final JSONObject variantJson = json.getJSONObject(strings[5]);
        for (Iterator<String> it = variantJson.keys(); it.hasNext(); ) {
            String key = it.next();
            final Long keyLong;
            try {
                // A non-numeric key fails the whole parse, with the key appended to the message.
                keyLong = Long.parseLong(key);
            } catch (NumberFormatException nfe) {
                throw new JSONException(strings[3] + key);
            }

            SnapshotPair pair = SnapshotPair.fromJson(variantJson.getJSONObject(key), client);

            // Each entry's key must match its variant's id; for example, key "42" holding a
            // variant whose id is 43 throws.
            if (!keyLong.equals(pair.variant.getId())) {
                throw new JSONException(strings[4]);
            }

            variantMap.put(Long.parseLong(key), pair);
        }
        return variantMap;
    }

    private static List<SnapshotPair> parseVariantList(final JSONObject json, final ApptimizeClient client) throws JSONException {
        final List<SnapshotPair> variantList = new ArrayList<>();
        final JSONArray inflightJsonArray = json.getJSONArray(strings[11]);

        for (int i = 0; i < inflightJsonArray.length(); ++i) {
            SnapshotPair pair = null;

            try {
                // An element that fails to parse as a pair is logged and retried as an override
                // entry through VariantRegistry. If that also yields null, the element is dropped,
                // but an exception from OverrideEntry.fromJson still ends the parse.
                pair = SnapshotPair.fromJson(inflightJsonArray.getJSONObject(i), client);
            } catch (JSONException ex) {
                Log.warn(logTag, strings[10]);
            }
            if (pair == null) {
                pair = VariantRegistry.fromOverride(
                        OverrideEntry.fromJson(inflightJsonArray.getJSONObject(i)));
            }
            if (pair != null) {
                variantList.add(pair);
            }
        }
        return variantList;
    }

    private static void applyOverrides(final JSONObject json, final Map<Long, SnapshotPair> variantMap) throws JSONException {
        // optJSONObject returns null when the key is absent or does not hold an object, and both
        // cases leave the map untouched.
        final JSONObject overridesJson = json.optJSONObject(strings[1]);
        if (overridesJson == null) {
            return;
        }

        for (Iterator<String> it = overridesJson.keys(); it.hasNext(); ) {
            final String key = it.next();
            final OverrideEntry overrideEntry = OverrideEntry.fromJson(overridesJson.getJSONObject(key));
            // Each override's key field must equal the key it is stored under, or the whole
            // snapshot fails to parse.
            if (!key.equals(overrideEntry.key)) {
                throw new JSONException(strings[0]);
            }

            VariantRegistry.applyOverride(overrideEntry, variantMap);
        }
    }

    /**
     * Synchronized like the two helpers it calls, which take the same instance lock again
     * reentrantly.
     */
    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[7], variantMapToJson());
        json.put(strings[9], variantListToJson());
        json.put(strings[8], revision);
        return json;
    }

    private synchronized JSONObject variantMapToJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<Long, SnapshotPair> entry : variantMap.entrySet()) {
            // Long keys become decimal strings, matching the numeric keys that parseVariantMap
            // expects.
            json.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        return json;
    }
    private synchronized JSONArray variantListToJson() throws JSONException {
        JSONArray json = new JSONArray();
        for (SnapshotPair pair : variantList) {
            json.put(pair.toJson());
        }
        return json;
    }

    /**
     * Return the read-only copies made in the constructor, so callers cannot change the snapshot.
     */
    public Map<Long, SnapshotPair> getVariantMap() { return variantMap; }
    public List<SnapshotPair>  getVariantList() { return variantList; }
    public long getRevision() { return revision; }
}
