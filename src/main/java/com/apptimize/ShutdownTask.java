package com.apptimize;

final class ShutdownTask extends BaseRunnable {
    @Override
    public void run() {
        if (Apptimize.lifecycleSource != null) {
            Apptimize.lifecycleSource.stop();
        }
        if (Apptimize.engine != null) {
            if (Apptimize.engine.getStore() != null) {
                Apptimize.engine.getStore().shutdown();
            }
            SyncManager syncManager = Apptimize.engine.getStateManager();
            if (syncManager != null) {
                syncManager.close();
            }
            BindingRegistry bindingRegistry = Apptimize.engine.getSettings();
            if (bindingRegistry != null) {
                bindingRegistry.shutdown();
            }
        }
    }
}
