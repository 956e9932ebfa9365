/*
 * Holds only lastRunTime, which code in the package reads and writes.
 */
package com.apptimize;

/**
 * Runs a task at an interval and remembers, on the SDK clock, when it last ran (see ClockTask).
 */
class TimedRunner {
    long lastRunTime;
}
