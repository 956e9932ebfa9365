package com.apptimize;

final class qj extends Settings2 {
    final Long val$variantId;

    qj(Long variantId) {
        this.val$variantId = variantId;
    }

    @Override
    public void run() {
        Dispatcher.submit(new ql(this));
    }
}
