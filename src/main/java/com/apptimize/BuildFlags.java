/*
 * Holds static switch fields and two helpers that build a variable's lookup key and format it for
 * logging.
 */
package com.apptimize;

/**
 * Opaque control-flow switches the compiled code reads (they stay 0), and the keys of variables.
 */
final class BuildFlags {
    static int value;
    static int mode;
    static int level;

    private BuildFlags() {
    }

    /** the key a variable is looked up by: its kind, its scope (may be null) and its name */
    static String buildKey(String kind, String scope, String name) {
        // The parts are joined with no separator and a null scope counts as empty, so kind "var",
        // scope null and name "color" give "varcolor".
        return kind + (scope == null ? "" : scope) + name;
    }

    /** a key as it is shown in log messages */
    static String displayKey(String key) {
        return "'" + key + "'";
    }
}
