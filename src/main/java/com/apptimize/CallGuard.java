/*
 * Once disable has run, ignores returns true for every call, logging the message at the given
 * level when its ordinal reaches the threshold's. Before that it returns false and logs nothing.
 */
package com.apptimize;

/**
 * Turns the facade's calls away once the app has disabled the SDK: the call is logged at the given level
 * (unless the options' level is higher) and ignored.
 */
final class CallGuard {
    private final ApptimizeOptions.LogLevel threshold;
    /**
     * Volatile so that a disable on one thread is seen by facade calls on others; no method here
     * sets it back.
     */
    private volatile boolean disabled;

    CallGuard(ApptimizeOptions.LogLevel threshold) {
        this.threshold = threshold;
    }

    void disable() {
        this.disabled = true;
    }

    /** true when the call must be ignored */
    boolean ignores(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (!disabled) {
            return false;
        }
        // The log filter only chooses whether the message is written; a disabled guard ignores the
        // call either way.
        if (level.ordinal() >= threshold.ordinal()) {
            switch (level) {
                case VERBOSE:
                    Log.verbose(tag, message);
                    break;
                case DEBUG:
                    Log.debug(tag, message);
                    break;
                case INFO:
                    Log.info(tag, message);
                    break;
                case WARNING:
                    Log.warn(tag, message);
                    break;
                case ERROR:
                    Log.error(tag, message);
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
