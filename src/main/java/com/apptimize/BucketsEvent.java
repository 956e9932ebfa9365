/*
 * Wraps a list of bucket entries as a JSON event. The init time and offset go to JsonEvent, and
 * this class overrides getEventName and addToJson to give the event name and put the buckets into
 * the JSON as an array.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BucketsEvent extends JsonEvent {

    /**
     * Held by reference, not copied; getBuckets hands it out only as a read-only view.
     */
    private List<JsonEntry> buckets;

    public BucketsEvent(long timeAtInitInMS, double timeAtInitOffsetInMS, List<JsonEntry> buckets) {
        super(timeAtInitInMS, timeAtInitOffsetInMS);
        this.buckets = buckets;
    }

    @Override
    protected void addToJson(JSONObject json) throws JSONException {
        // The list goes under the key in strings[1], turned into an array by
        // JsonEntry.toJsonArray.
        json.put(strings[1], JsonEntry.toJsonArray(buckets));
    }

    @Override
    protected String getEventName() {
        return strings[0];
    }

    public List<JsonEntry> getBuckets() {
        // The view still shows later changes to the stored list, but any write through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(buckets);
    }

    private static final String[] strings;

    static {
        // Fills the name table at class load. Each entry XORs every char with a mask chosen by its
        // index mod 5, then interns the result.
        String[] strs = new String[2];
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 58 : ((i % 5) == 1 ? 87 : ((i % 5) == 2 ? 95 : ((i % 5) == 3 ? 30 : 96)))));
            }
            strs[0] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 58 : ((i % 5) == 1 ? 87 : ((i % 5) == 2 ? 95 : ((i % 5) == 3 ? 30 : 96)))));
            }
            strs[1] = new String(cs).intern();
        }
        strings = strs;
    }
}
