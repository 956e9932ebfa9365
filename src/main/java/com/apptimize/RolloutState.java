/*
 * Each constant pairs a stored int with a rollout fraction, and the getters only hand these back.
 */
package com.apptimize;

/**
 * The SDK state a rollout puts this install in: its stored value, and the share of installs (by install id)
 * that a rollout to the state takes in. No rollout share is given in this build, so only a stored state
 * or the toggle decides.
 */
enum RolloutState {
    /**
     * NONE is the only negative value (-1); the others count up from 0 in declaration order.
     */
    NONE(-1, 0.0),
    DEFAULT(0, 0.0),
    INACTIVE(1, 0.0),
    ACTIVE(2, 0.0),
    PARTIAL(3, 0.0),
    LIMITED(4, 0.0);

    private final int value;
    private final double fraction;

    RolloutState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
