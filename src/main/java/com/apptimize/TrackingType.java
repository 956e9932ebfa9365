/*
 * Enumerates the event kinds, each with a metric-name prefix and a dashboard key exposed through
 * getters; TrackingPrefixes indexes the one-character prefixes for reverse lookup.
 */
package com.apptimize;

/**
 * The kinds of tracked events. The server config (Config.getTrackingTypes) lists the kinds it accepts;
 * CUSTOM is always accepted. Each kind has a prefix for the metric names it counts (CUSTOM none, so a custom
 * event counts the same through every track call; the others one character) and a key that names it to the dashboard.
 */
public enum TrackingType {
    /**
     * The only constant whose prefix is not one character long, so it is absent from
     * TrackingPrefixes.byPrefix.
     */
    CUSTOM("", "custom"),
    VIEW("^", "view"),
    INTERACTION("~", "interaction"),
    NON_METRIC("!", "non_metric"),
    INTERNAL("%", "internal"),
    AUXILIARY("&", "auxiliary"),
    OPTIONAL("?", "optional"),
    EXTENDED("+", "extended"),
    GROUPED_FIRST("<", "grouped_first"),
    GROUPED_SECOND("=", "grouped_second"),
    GROUPED_THIRD(">", "grouped_third");

    private final String v3Prefix;
    private final String key;

    TrackingType(String v3Prefix, String key) {
        this.v3Prefix = v3Prefix;
        this.key = key;
    }

    public String getV3Prefix() {
        return v3Prefix;
    }

    public String getKey() {
        return key;
    }
}
