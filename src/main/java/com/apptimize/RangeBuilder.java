package com.apptimize;

public abstract class RangeBuilder<T extends RangeBuilder<T>> extends RequestBuilder<T, TimestampedEvent> {
    long start;
    long end;

    @SuppressWarnings("unchecked")
    public RangeBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    public T setStart(long start) {
        this.start = start;
        return self();
    }

    public T setEnd(long end) {
        this.end = end;
        return self();
    }

    @Override
    public TimestampedEvent build() {
        return new TimestampedEvent(this);
    }
}
