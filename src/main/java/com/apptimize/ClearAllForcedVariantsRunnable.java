/*
 * Drops every forced variant unless the call guard turns the call away. The static forced-variant
 * map is emptied first, and the engine's enrollments are cleared only when the engine exists;
 * before setup a warning is logged instead.
 */
package com.apptimize;

/**
 * Clears every forced variant.
 */
class ClearAllForcedVariantsRunnable extends BaseRunnable {
    final ClearAllForcedVariantsTask clearAllForcedVariantsTask;

    ClearAllForcedVariantsRunnable(ClearAllForcedVariantsTask owner) {
        this.clearAllForcedVariantsTask = owner;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.ignores(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "clearAllForcedVariants")) {
            return;
        }
        // The local map is cleared before the engine check, so it is emptied even before setup.
        Apptimize.forcedTestVariants.clear();
        if (Apptimize.engine == null) {
            Log.warn(Apptimize.TAG, "clearAllForcedVariants before setup");
        } else {
            Apptimize.engine.getExperimentManager().clearAllEnrollments();
        }
    }
}
