/*
 * Carries an experiment name and a variation method name. When run, it passes a
 * ForceTestVariantRunnable to Dispatcher.execute, and that runnable records the pair.
 */
package com.apptimize;

final class ForceTestVariantTask extends BaseRunnable {
    final String experimentName;
    final String variationMethodName;

    ForceTestVariantTask(String experimentName, String variationMethodName) {
        this.experimentName = experimentName;
        this.variationMethodName = variationMethodName;
    }

    @Override
    public void run() {
        Dispatcher.execute(new ForceTestVariantRunnable(this));
    }
}
