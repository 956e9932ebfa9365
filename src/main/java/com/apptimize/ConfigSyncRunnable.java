package com.apptimize;

class ConfigSyncRunnable extends BaseRunnable {

    final EventUploader owner;
    final ApptimizeClient env;

    ConfigSyncRunnable(EventUploader owner, ApptimizeClient env) {
        this.owner = owner;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getSettings().isEnabled()) return;

        if (owner.configClient != null) {
            owner.configClient.sync();
        }
    }
}
