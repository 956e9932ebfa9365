/*
 * Stops the lifecycle source, then shuts down the engine's experiment manager, sync manager and
 * binding registry, in that order.
 */
package com.apptimize;

final class ShutdownTask extends BaseRunnable {
    @Override
    public void run() {
        // Each part is checked for null and skipped when absent, so a partly started SDK still
        // shuts down what it has.
        if (Apptimize.lifecycleSource != null) {
            Apptimize.lifecycleSource.stop();
        }
        if (Apptimize.engine != null) {
            if (Apptimize.engine.getExperimentManager() != null) {
                Apptimize.engine.getExperimentManager().shutdown();
            }
            SyncManager syncManager = Apptimize.engine.getSyncManager();
            if (syncManager != null) {
                syncManager.close();
            }
            BindingRegistry bindingRegistry = Apptimize.engine.getBindingRegistry();
            if (bindingRegistry != null) {
                bindingRegistry.shutdown();
            }
        }
    }
}
