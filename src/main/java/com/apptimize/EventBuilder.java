/*
 * A fluent builder: each setter stores its argument and returns self(), typed as the concrete
 * subclass T, so chained calls keep the subclass type. build() hands the whole builder to
 * EnrolledTestsJson, which reads these fields.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * Builds an {@link EnrolledTestsJson}: the metadata version, the enrolled test ids and their records.
 */
public abstract class EventBuilder<T extends EventBuilder<T>> extends RequestBuilder<T, EnrolledTestsJson> {
    int ownerId;
    Set<Long> entries;
    List<TimingRecord> buckets;

    public EventBuilder(ConfigConstants kind) {
        super(kind);
    }

    public T setLimit(int ownerId) {
        this.ownerId = ownerId;
        return self();
    }

    public T setSegments(Set<Long> entries) {
        // The set is stored as given, not copied.
        this.entries = entries;
        return self();
    }

    public T setRecords(List<TimingRecord> buckets) {
        this.buckets = buckets;
        return self();
    }

    @Override
    public EnrolledTestsJson build() {
        return new EnrolledTestsJson(this);
    }
}
