package com.apptimize;

final class qw extends Settings2 {
    @Override
    public void run() {
        if (Apptimize.s != null) {
            Apptimize.s.stop();
        }
        if (Apptimize.t != null) {
            if (Apptimize.t.getStore() != null) {
                Apptimize.t.getStore().shutdown();
            }
            SyncManager syncManager = Apptimize.t.getStateManager();
            if (syncManager != null) {
                syncManager.close();
            }
            BindingRegistry bindingRegistry = Apptimize.t.getSettings();
            if (bindingRegistry != null) {
                bindingRegistry.shutdown();
            }
        }
    }
}
