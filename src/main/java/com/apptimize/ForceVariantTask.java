/*
 * Holds a variant id and, when run, submits a ForceVariantRunnable to the Dispatcher, which does
 * the enrollment.
 */
package com.apptimize;

final class ForceVariantTask extends BaseRunnable {
    final Long variantId;

    ForceVariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        Dispatcher.submit(new ForceVariantRunnable(this));
    }
}
