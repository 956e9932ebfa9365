/*
 * Walks a list by index without copying it. Each rest() makes a new view one position further on,
 * and of returns null instead of an empty view. For example, over [a, b], first() gives a,
 * rest().first() gives b, and the rest after that is null.
 */
package com.apptimize;

import java.util.List;

/**
 * An immutable list of preprocessors taken one at a time: {@link #first()} and the {@link #rest()} (null when
 * none is left).
 */
final class SourceList<T> {
    private final List<T> items;
    private final int start;

    private SourceList(List<T> items, int start) {
        this.items = items;
        this.start = start;
    }

    /**
     * @return the list over {@code items}, or null when it is empty
     */
    static <T> SourceList<T> of(List<T> items) {
        return of(items, 0);
    }

    private static <T> SourceList<T> of(List<T> items, int start) {
        // A null or exhausted list gives null, so every non-null SourceList has a valid first().
        if (items == null || start >= items.size()) {
            return null;
        }
        return new SourceList<T>(items, start);
    }

    T first() {
        return items.get(start);
    }

    SourceList<T> rest() {
        return of(items, start + 1);
    }
}
