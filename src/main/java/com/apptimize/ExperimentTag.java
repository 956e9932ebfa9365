/*
 * Mutable holder that pairs a string of relevant threads with a count and a string of other
 * threads with a count, all as public fields.
 */
package com.apptimize;

class ExperimentTag {
    public String relevantThreads;
    public int relevantCount;
    public String otherThreads;
    public int otherCount;

    public ExperimentTag(String relevantThreads, int relevantCount, String otherThreads, int otherCount) {
        this.relevantThreads = relevantThreads;
        this.relevantCount = relevantCount;
        this.otherThreads = otherThreads;
        this.otherCount = otherCount;
    }
}
