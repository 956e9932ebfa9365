/*
 * Both accessors are synchronized, so a config set by update on one thread is seen by getConfig on
 * any other.
 */
package com.apptimize;

/**
 * Holds the remote configuration that the last enrollment pass built (Config.DEFAULT until then).
 */
class SettingsProvider {
    private Config settings = Config.DEFAULT;

    synchronized Config getConfig() {
        return settings;
    }

    synchronized void update(Config config) {
        this.settings = config;
    }
}
