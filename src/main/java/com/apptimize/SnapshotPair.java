package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotPair {

    public final Action variant;
    public final UserContext context;
    private static final String[] keys = {decode(""), decode(""), decode(""), decode(""), decode("")};

    public SnapshotPair(Action session, UserContext context) {
        this.variant = session;
        this.context = context;

        if (session == null || context == null) {
            throw new NullPointerException();
        }
    }

    // Undoes the XOR obfuscation of a string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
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

    public static SnapshotPair create(Action session) {
        return new SnapshotPair(session, UserContext.newInstance());
    }

    public static SnapshotPair createFrom(Action session, SnapshotPair context) {
        if (session.getId() != context.variant.getId()) {
            throw new IllegalStateException(keys[4]);
        }
        return new SnapshotPair(session, context.context);
    }

    public static SnapshotPair fromJson(JSONObject snapshotPair, ApptimizeClient client) throws JSONException {
        UserContext userContext = UserContext.fromJson(snapshotPair.getJSONObject(keys[2]));
        Action variant = Action.fromJson(snapshotPair.getJSONObject(keys[3]), client);
        return new SnapshotPair(variant, userContext);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject user2accountJson = new JSONObject();
        user2accountJson.put(keys[1], variant.toJson());
        user2accountJson.put(keys[0], context.toJson());
        return user2accountJson;
    }

    void flush() {
        boolean isSimulator = true;
        for (PageEntry flag : variant.getFlags()) {
            if (!(flag instanceof ConfigSetEntry)) {
                isSimulator = false;
                break;
            }
        }
        if (isSimulator) {
            context.markComplete();
        } else {
            this.context.markIncomplete();
        }
    }
}
