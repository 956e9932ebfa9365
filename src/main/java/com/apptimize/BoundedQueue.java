/*
 * A FIFO of the most recent items behind one lock, with getAll draining it whole. Example: with
 * capacity 3, adding a, b, c, d leaves b, c, d.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last {@code capacity} items added; older ones are dropped.
 */
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // Precondition: capacity is at least 1; with 0 the first add calls removeFirst on an empty
        // deque, which throws NoSuchElementException.
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    /** Returns the queued items, oldest first, and empties the queue. */
    synchronized List<T> getAll() {
        List<T> all = new ArrayList<T>(items);
        // Reading empties the queue, so each item is returned by getAll at most once.
        items.clear();
        return all;
    }
}
