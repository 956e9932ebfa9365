/*
 * Two-valued tag that tells instant updates apart from test winners.
 */
package com.apptimize;

/**
 * Whether an ApptimizeInstantUpdateOrWinnerInfo describes an instant update or a test winner.
 */
public enum UpdateKind {
    INSTANT_UPDATE,
    WINNER
}
