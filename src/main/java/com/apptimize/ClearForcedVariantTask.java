/*
 * Clears the forced variant of one variant id by queueing the clearing runnable on the SDK thread,
 * or running it at once before the dispatcher is set up.
 */
package com.apptimize;

/**
 * Clears the variant forced for a variant id, on the SDK thread.
 */
final class ClearForcedVariantTask extends BaseRunnable {
    final Long variantId;

    ClearForcedVariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        Dispatcher.submit(new ClearForcedVariantRunnable(this));
    }
}
