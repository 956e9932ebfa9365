/*
 * Records a forced variation for a code-block test. Unless the call guard ignores this
 * verbose-level forceTestVariant call, it stores the task's experiment name mapped to its
 * variation method name in Apptimize.forcedTestVariants.
 */
package com.apptimize;

/**
 * Forces a code-block test to a named variant method: runTest runs it through ApptimizeEngine.runTestFromSpec.
 */
class ForceTestVariantRunnable extends BaseRunnable {
    final ForceTestVariantTask forceTestVariantTask;

    ForceTestVariantRunnable(ForceTestVariantTask owner) {
        this.forceTestVariantTask = owner;
    }

    @Override
    public void run() {
        // With no guard set, the check is skipped and the entry is always stored.
        if (Apptimize.callGuard != null && Apptimize.callGuard.ignores(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "forceTestVariant")) {
            return;
        }
        Apptimize.forcedTestVariants.put(this.forceTestVariantTask.experimentName, this.forceTestVariantTask.variationMethodName);
    }
}
