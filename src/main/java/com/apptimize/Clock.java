/*
 * Gives the SDK's timestamps as milliseconds since boot, and keeps the wall-clock time of boot so
 * that a stored time can be moved onto the current boot.
 */
package com.apptimize;

import android.os.SystemClock;

/**
 * The SDK's time source. SDK times are milliseconds since boot (they do not jump when the wall clock is set);
 * the reference time is the wall-clock time of the boot, so that a time stored with its reference can be
 * carried over to a later boot.
 */
class Clock {
    private final long reference;

    Clock() {
        // Wall-clock time minus time since boot gives the wall-clock time of boot, computed once
        // per Clock.
        this.reference = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /** now, in SDK time */
    long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    /** the wall-clock time that SDK time 0 stands for */
    long referenceTime() {
        return reference;
    }

    /** a time stored with the reference of its boot, in the SDK time of this boot */
    long adjustTime(long storedTime, long storedReference) {
        // A zero stored reference is treated as carrying no reference, and the time is returned
        // unchanged.
        if (storedReference == 0L) {
            return storedTime;
        }
        // For example, a stored time of 5000 with a stored reference of 1,000,000 and a current
        // reference of 1,003,000 gives 2000; a time from before this boot can come out negative.
        return storedTime + storedReference - reference;
    }

    /** the device's wall-clock time */
    long deviceTime() {
        return System.currentTimeMillis();
    }

    /** the time since boot */
    long deviceUptime() {
        return SystemClock.elapsedRealtime();
    }
}
