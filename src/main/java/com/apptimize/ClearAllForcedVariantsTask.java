/*
 * Hands a ClearAllForcedVariantsRunnable to Dispatcher.submit instead of clearing on the calling
 * thread.
 */
package com.apptimize;

final class ClearAllForcedVariantsTask extends BaseRunnable {
    @Override
    public void run() {
        Dispatcher.submit(new ClearAllForcedVariantsRunnable(this));
    }
}
