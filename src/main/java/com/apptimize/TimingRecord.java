/*
 * Serializable timing entry with final start, end and duration values. toJson writes these as
 * three numeric fields of a new JSON object.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingRecord implements Serializable {

    private final long start;
    private final long end;
    /**
     * Duration is stored as given and is not computed from start and end. ExperimentRecordsPayload
     * treats -1 here or in end as unset.
     */
    private final long duration;

    TimingRecord(final long start, final long end, final long duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    JSONObject toJson() throws JSONException {
        final JSONObject res = new JSONObject();
        res.put("".intern(), this.start);
        res.put("".intern(), this.end);
        res.put("".intern(), this.duration);

        return res;
    }

    long getStart() {
        return start;
    }

    long getEnd() {
        return end;
    }

    long getDuration() {
        return duration;
    }

}
