/*
 * Holds the single kind constant "flagged" and cannot be instantiated.
 */
package com.apptimize;

/**
 * Kinds of view changes that ActionListParser reports.
 */
final class VariantKinds {
    static final String FLAGGED = "flagged";

    private VariantKinds() {
    }
}
