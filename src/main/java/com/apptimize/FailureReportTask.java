/*
 * Builds a small JSON message that holds a fixed value and the given URI's string form under fixed
 * keys, then sends it through ExperimentFailureHandler. A JSONException while building the message
 * is logged instead of thrown.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class FailureReportTask extends BaseRunnable {
    final URI uri;
    final ExperimentFailureHandler experimentFailureHandler;
    private static final String[] STRINGS;

    // The strings are stored XOR-encoded and decoded once at class load.
    static {
        // Slots are used by index: 0 and 1 are message keys, 3 is the value stored under key 0,
        // and 2 is the error log message.
        STRINGS = new String[] { decrypt(""), decrypt(""), decrypt(""), decrypt("") };
    }

    /**
     * Uses the same position-keyed XOR scheme as the other tasks, cycling through its own five
     * keys by index mod 5, and interns the result.
     */
    private static String decrypt(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    FailureReportTask(ExperimentFailureHandler experimentFailureHandler, URI uri) {
        super();
        this.experimentFailureHandler = experimentFailureHandler;
        this.uri = uri;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[0], STRINGS[3]);
            message.put(STRINGS[1], this.uri.toString());
            // The message is sent only if both puts succeeded; a failed put skips straight to the
            // log.
            this.experimentFailureHandler.send(message);
        } catch (JSONException e) {
            Log.error(ExperimentFailureHandler.TAG, STRINGS[2], e);
        }
    }
}
