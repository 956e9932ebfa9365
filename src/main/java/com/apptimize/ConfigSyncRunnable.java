/*
 * Syncs the uploader's config client, returning without action when settings are disabled or no
 * config client is set.
 */
package com.apptimize;

class ConfigSyncRunnable extends BaseRunnable {

    final EventUploader owner;
    final ApptimizeClient client;

    ConfigSyncRunnable(EventUploader owner, ApptimizeClient client) {
        this.owner = owner;
        this.client = client;
    }

    @Override
    public void run() {
        if (!client.getSettings().isEnabled()) return;

        if (owner.configClient != null) {
            owner.configClient.sync();
        }
    }
}
