/*
 * Holds the ViewState built from the active config sets together with a version counter. The
 * version starts at 0 and the state starts empty, until the first update.
 */
package com.apptimize;

import java.util.List;

/**
 * The current view state built from the active config sets, with its version.
 */
class UpdateClock {
    private int version;
    private ViewState state = ViewState.empty();

    static UpdateClock create() {
        return new UpdateClock();
    }

    synchronized Integer current() {
        return version;
    }

    synchronized ViewState getState() {
        return state;
    }

    synchronized void update(List<ConfigSet> configSets) {
        // The version goes up before the state is rebuilt, so the new state carries the new
        // number; e.g. the third update builds its state with version 3.
        version++;
        state = ViewState.create(configSets, version);
    }
}
