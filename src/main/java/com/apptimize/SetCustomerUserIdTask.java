/*
 * Carries a customer user id and, when run, passes a SetCustomerUserIdRunnable for it to
 * Dispatcher.execute instead of doing the work itself.
 */
package com.apptimize;

final class SetCustomerUserIdTask extends BaseRunnable {
    final String customerUserId;

    SetCustomerUserIdTask(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    @Override
    public void run() {
        Dispatcher.execute(new SetCustomerUserIdRunnable(this));
    }
}
