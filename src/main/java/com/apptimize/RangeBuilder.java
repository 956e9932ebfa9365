/*
 * Fluent builder base that holds start and end longs, read back through getStartedAt and
 * getEndedAt, and passes itself to TimestampedEvent in build.
 */
package com.apptimize;

public abstract class RangeBuilder<T extends RangeBuilder<T>> extends RequestBuilder<T, TimestampedEvent> {
    private long start;
    private long end;

    @SuppressWarnings("unchecked")
    public RangeBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    /**
     * No check links start to end; values in either order are stored as given.
     */
    public T setStart(long start) {
        this.start = start;
        return self();
    }

    public T setEnd(long end) {
        this.end = end;
        return self();
    }

    long getStartedAt() {
        return start;
    }

    long getEndedAt() {
        return end;
    }

    @Override
    public TimestampedEvent build() {
        return new TimestampedEvent(this);
    }
}
