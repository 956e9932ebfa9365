/*
 * Builds the enrolled-tests JSON payload from an event builder: the owner id, the set of tracked
 * ids and the timing records that are complete. Values are copied out of the builder at
 * construction, so later builder changes do not alter the payload. writeTo then renders them into
 * the given JSONObject.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EnrolledTestsJson extends BaseJsonPayload {

    private final int ownerId;
    private final List<TimingRecord> timings;
    private final Set<Long> trackedIds;
    /**
     * Key for the timings array, set once by the static block.
     */
    private static final String timingsKey;
    static {
        timingsKey = decode("");
    }

    // Decodes a string kept XOR-masked with a five-step key.
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index mod 5 (index 3 gets 97), and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) {
            return "";
        }
        int index = 0;
        // a string of at most one char is run through the key once
        boolean first = chars.length <= 1;
        while (first || index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            first = false;
        }
        return new String(chars).intern();
    }

    /**
     * Builders start with the ENROLLED_TESTS type constant.
     */
    public static EventBuilder<?> newBuilder() {
        return new EventBuilderImpl(ConfigConstants.ENROLLED_TESTS);
    }

    protected EnrolledTestsJson(EventBuilder<?> builder) {
        super(builder);
        ownerId = builder.ownerId;
        // Copying into a HashSet drops duplicate ids and loses their order; the wrapper makes the
        // field read-only.
        trackedIds = Collections.unmodifiableSet(new HashSet<Long>(builder.entries));
        // The list is copied, so later changes to the builder's buckets are not seen here.
        timings = new ArrayList<TimingRecord>(builder.buckets);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("", ownerId);
        json.put("", new JSONArray(trackedIds));
        JSONArray timingsJson = new JSONArray();
        for (TimingRecord record : timings) {
            // Records with -1 in either duration or end are skipped.
            if (record.getDuration() != -1 && record.getEnd() != -1) {
                timingsJson.put(record.toJson());
            }
            if (BaseJsonPayload.guard) {
                break;
            }
        }
        // When no record qualifies, the timings key is left out entirely rather than written as an
        // empty array.
        if (timingsJson.length() > 0) {
            json.put(timingsKey, timingsJson);
        }
    }
}
