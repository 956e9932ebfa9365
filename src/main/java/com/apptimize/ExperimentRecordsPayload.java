/*
 * Builds a JSON payload from an IdListBuilder, holding a set of experiment ids and a list of
 * timing records. The constructor copies the builder's ids into an unmodifiable set, which drops
 * duplicates, and copies its items into a list. writeTo then writes the ids and adds the records
 * that have both a duration and an end time.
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

class ExperimentRecordsPayload extends BaseJsonPayload {

    /**
     * Returns a builder preset to the experiment-records target; the payload is built from that
     * builder.
     */
    public static IdListBuilder<?> create() {
        return new TargetBuilder(ConfigConstants.EXPERIMENT_RECORDS);
    }

    private final Set<Long> experimentIds;

    private static final String recordsKey = "".intern();

    private final List<TimingRecord> records;

    protected ExperimentRecordsPayload(final IdListBuilder<?> builder) {
        super(builder);

        experimentIds = Collections.unmodifiableSet(new HashSet<>(builder.ids));
        records = new ArrayList<>(builder.items);
    }

    @Override
    protected void writeTo(final JSONObject root) throws JSONException {
        writeIds(root);

        final JSONArray records = new JSONArray();
        for (final TimingRecord record : this.records) {
            // A value of -1 marks the duration or end as unset, and such records are left out.
            if (record.getDuration() != -1 // if this record has already been
                                           // assigned a duration
                    && record.getEnd() != -1) // and an end time
            {
                records.put(record.toJson());
            }
            // When BaseJsonPayload.singlePass is set, only the first record is examined, whether
            // or not it was written.
            if (BaseJsonPayload.singlePass) {
                break;
            }
        }
        // If no record qualifies, the records key is left out entirely instead of being written as
        // an empty array.
        if (records.length() > 0) {
            root.put(ExperimentRecordsPayload.recordsKey, records);
        }
    }

    protected void writeIds(final JSONObject root) throws JSONException {
        root.put("".intern(), new JSONArray(experimentIds));
    }

}
