/*
 * Orders threads for a dump by checking, in turn, identity, being the main looper's thread, name
 * and id.
 */
package com.apptimize;

import android.os.Looper;

import java.util.Comparator;

/**
 * The order of threads in a dump: the main thread first, then by name, then by id.
 */
class ThreadComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread first, Thread second) {
        // Looked up on every comparison; without a main looper, no thread is put first.
        Thread mainThread = Looper.getMainLooper() != null ? Looper.getMainLooper().getThread() : null;
        // Identity is checked before the main-thread case, so the main thread compared with itself
        // gives 0, not -1.
        if (first == second) {
            return 0;
        }
        if (first == mainThread) {
            return -1;
        }
        if (second == mainThread) {
            return 1;
        }
        int byName = first.getName().compareTo(second.getName());
        if (byName != 0) {
            return byName;
        }
        return Long.compare(first.getId(), second.getId());
    }
}
