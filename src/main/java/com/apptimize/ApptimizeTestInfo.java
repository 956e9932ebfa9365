/*
 * Immutable snapshot of one enrollment, built by the SDK (the constructor is package-private) and
 * handed to the app through getTestInfo and the test listener callbacks. Every field is set once
 * in the constructor and only read by the getters. The dates are returned as the stored Date
 * objects, not copies.
 */
package com.apptimize;

import java.util.Date;

/**
 * A test the user is enrolled in, as the app is told about it.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final long testGroupId;
    private final long enrolledVariantId;
    private final String enrolledVariantName;
    /**
     * testId is boxed and may be null, whereas the group and variant ids are primitive longs that
     * always hold a value.
     */
    private final Long testId;
    private final Date testStartedDate;
    private final Date participatedDate;
    /**
     * participated is stored separately from participatedDate; the two are not checked against
     * each other here.
     */
    private final boolean participated;
    private final int phase;
    /**
     * phase, cycle and participationCount are passed through unchecked; no range is enforced on
     * them.
     */
    private final int cycle;
    private final int participationCount;
    private final String customerUserId;
    private final String anonymousUserId;

    /**
     * Thirteen positional arguments, with adjacent longs and three adjacent ints (phase, cycle,
     * participationCount), so a swapped order compiles without error.
     */
    ApptimizeTestInfo(String testName, long testGroupId, long enrolledVariantId, String enrolledVariantName, Long testId,
                      Date testStartedDate, Date participatedDate, boolean participated, int phase, int cycle,
                      int participationCount, String customerUserId, String anonymousUserId) {
        this.testName = testName;
        this.testGroupId = testGroupId;
        this.enrolledVariantId = enrolledVariantId;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.participatedDate = participatedDate;
        this.participated = participated;
        this.phase = phase;
        this.cycle = cycle;
        this.participationCount = participationCount;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }

    public String getTestName() {
        return testName;
    }

    public long getTestGroupId() {
        return testGroupId;
    }

    public long getEnrolledVariantId() {
        return enrolledVariantId;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public Long getTestId() {
        return testId;
    }

    public Date getTestStartedDate() {
        return testStartedDate;
    }

    /** when the user first took part in the test (null if not yet) */
    public Date getParticipatedDate() {
        return participatedDate;
    }

    public boolean userHasParticipated() {
        return participated;
    }

    public int getPhase() {
        return phase;
    }

    public int getCycle() {
        return cycle;
    }

    public int getParticipationCount() {
        return participationCount;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }
}
