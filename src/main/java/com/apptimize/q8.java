package com.apptimize;

/**
 * Clears the variant forced for a variant id, on the SDK thread.
 */
final class q8 extends Settings2 {
    final Long val$variantId;

    q8(Long variantId) {
        this.val$variantId = variantId;
    }

    @Override
    public void run() {
        Dispatcher.submit(new qh(this));
    }
}
