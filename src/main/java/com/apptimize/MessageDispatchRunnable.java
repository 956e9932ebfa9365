/*
 * Routes an Android Message by its what code to a handler on the callback's owner: 1 registers a
 * client, 2 handles an update, 3 caches and broadcasts, 4 activates, 5 deactivates, 6 broadcasts a
 * pause, and any other code goes to the callback's handleDefault.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchRunnable extends BaseRunnable {

    final MessageCallback callback;
    final Message msg;

    MessageDispatchRunnable(MessageCallback callback, Message message) {
        this.callback = callback;
        this.msg = message;
    }

    @Override
    public void run() {
        int level;
        level = BindingRegistry.level;
        // When BindingRegistry.level is nonzero every break is skipped, so a message with code 3,
        // for example, also runs the handlers for 4, 5 and 6 and then the default.
        switch (msg.what) {
            case 1: {
                callback.owner.registerClient(msg);
                if (level == 0) {
                    break;
                }
            }/* FALLTHROUGH */
            case 2: {
                callback.owner.handleUpdate(msg);
                if (level == 0) {
                    break;
                }
            }/* FALLTHROUGH */
            case 3: {
                callback.owner.cacheAndBroadcast(msg);
                if (level == 0) {
                    break;
                }
            }/* FALLTHROUGH */
            case 4: {
                callback.owner.handleActivate(msg);
                if (level == 0) {
                    break;
                }
            }/* FALLTHROUGH */
            case 5: {
                callback.owner.handleDeactivate(msg);
                if (level == 0) {
                    break;
                }
            }/* FALLTHROUGH */
            case 6: {
                callback.owner.broadcastPause();
                if (level == 0) {
                    break;
                }
            }/* FALLTHROUGH */
            default: {
                callback.handleDefault(msg);
            }
        }
    }
}
