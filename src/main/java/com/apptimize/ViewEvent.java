/*
 * Wraps a shown dialog or popup so it can key a map by the identity of that window object.
 */
package com.apptimize;

/**
 * A shown dialog or popup window (the host), the key of its tracked item state.
 */
class ViewEvent {
    private final Object host;

    ViewEvent(Object host, Object source) {
        this.host = host;
    }

    Object getHost() {
        return host;
    }

    @Override
    public boolean equals(Object o) {
        // Uses == on the host, matching identityHashCode below, so two events for one window are
        // equal even if the host overrides equals.
        return o instanceof ViewEvent && ((ViewEvent) o).host == host;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(host);
    }
}
