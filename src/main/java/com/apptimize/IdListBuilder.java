/*
 * Fluent builder base that collects a set of ids and a list of TimingRecord items, then passes
 * itself to ExperimentRecordsPayload in build. Each setter returns self() so calls chain in the
 * subclass type.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IdListBuilder<T extends IdListBuilder<T>> extends RequestBuilder<T, ExperimentRecordsPayload> {
    Set<Long> ids;
    List<TimingRecord> items;

    @SuppressWarnings("unchecked")
    public IdListBuilder(ConfigConstants kind) {
        super(kind);
    }

    public T setIds(Set<Long> ids) {
        // Stores the caller's set by reference, so later changes to it are visible at build time.
        this.ids = ids;
        return self();
    }

    public T setItems(List<TimingRecord> items) {
        this.items = items;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        return self();
    }

    @Override
    public ExperimentRecordsPayload build() {
        return new ExperimentRecordsPayload(this);
    }
}
