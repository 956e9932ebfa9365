/*
 * Pairs an Action with a UserContext, neither of which may be null, and moves the pair to and from
 * JSON under keys from the keys table. createFrom puts in a new Action with the existing one's id
 * and keeps the same context. flush marks the context complete or incomplete based on the Action's
 * flag entries.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotPair {

    public final Action variant;
    public final UserContext context;
    private static final String[] keys = {decode(""), decode(""), decode(""), decode(""), decode("")};

    public SnapshotPair(Action variant, UserContext context) {
        this.variant = variant;
        this.context = context;

        // The fields are set before this check, but throwing still stops construction, so no
        // instance holds a null part.
        if (variant == null || context == null) {
            throw new NullPointerException();
        }
    }

    // Undoes the XOR obfuscation of a string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The five constants repeat by position; index 4 and every fifth index after it use
            // 100.
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SnapshotPair create(Action variant) {
        return new SnapshotPair(variant, UserContext.newInstance());
    }

    public static SnapshotPair createFrom(Action variant, SnapshotPair existing) {
        // The Action may be replaced only when the ids match; otherwise the call throws with the
        // message in keys[4].
        if (variant.getId() != existing.variant.getId()) {
            throw new IllegalStateException(keys[4]);
        }
        return new SnapshotPair(variant, existing.context);
    }

    public static SnapshotPair fromJson(JSONObject json, ApptimizeClient client) throws JSONException {
        // The context is read before the Action; either getJSONObject throws JSONException if its
        // key is absent.
        UserContext userContext = UserContext.fromJson(json.getJSONObject(keys[2]));
        Action variant = Action.fromJson(json.getJSONObject(keys[3]), client);
        return new SnapshotPair(variant, userContext);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Each part serializes itself, and the two results are nested under their own keys.
        json.put(keys[1], variant.toJson());
        json.put(keys[0], context.toJson());
        return json;
    }

    void flush() {
        // Starting at true means an Action with no flag entries counts as complete.
        boolean onlyConfigSets = true;
        // The loop stops at the first entry that is not a ConfigSetEntry. For example, entries
        // [ConfigSetEntry, other, ConfigSetEntry] become incomplete at the second entry.
        for (PageEntry entry : variant.getFlags()) {
            if (!(entry instanceof ConfigSetEntry)) {
                onlyConfigSets = false;
                break;
            }
        }
        if (onlyConfigSets) {
            context.markComplete();
        } else {
            this.context.markIncomplete();
        }
    }
}
