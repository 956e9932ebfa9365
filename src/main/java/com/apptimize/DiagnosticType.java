/*
 * Lists the kinds of diagnostic report the SDK sends about itself.
 */
package com.apptimize;

/**
 * The kinds of diagnostic the SDK reports about itself.
 */
enum DiagnosticType {
    VARIABLE_MISMATCH,
    PARSE_ERROR,
    CLASS_NOT_FOUND,
    DUPLICATE_NAME,
    VALUE_REPORTED,
    /** the main thread did not answer the ANR watchdog */
    ANR,
    /** a debuggable app is signed with a certificate that is not a debug certificate */
    DEBUG_CERTIFICATE,
    /** the hub topic of a checksum change for another process */
    NEW_VARIANTS
}
