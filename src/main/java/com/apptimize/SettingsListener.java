/*
 * A pass-through step: process runs the next step at once, on the calling thread, and reads
 * neither the metadata nor the settings provider.
 */
package com.apptimize;

/**
 * Preprocessing step for new metadata on behalf of the settings provider.
 */
class SettingsListener implements DataSource {

    final SettingsProvider settingsProvider;

    SettingsListener(final SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void process(StateSource metaData, BaseRunnable next) {
        next.run();
    }
}
