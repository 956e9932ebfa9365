package com.apptimize;

final class qp extends Settings2 {
    final String val$customerUserId;

    qp(String customerUserId) {
        this.val$customerUserId = customerUserId;
    }

    @Override
    public void run() {
        Dispatcher.execute(new qo(this));
    }
}
