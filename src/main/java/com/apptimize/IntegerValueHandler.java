/*
 * Hook that runs after a call and uses its return value as a key and its second argument as an
 * Integer. It stores the pair in the ViewHookManager's viewTags map and then reports it to that
 * manager's listeners.
 */
package com.apptimize;

import java.lang.reflect.Method;

class IntegerValueHandler extends MethodHook {

    IntegerValueHandler(final ViewHookManager viewHookManager) {
        this.viewHookManager = viewHookManager;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args,
            final Object returnValue) {
        // Skips null results, calls with fewer than two arguments, and calls whose second argument
        // is not an Integer.
        if (returnValue == null || args.length < 2 || args[1] == null
                || !(args[1] instanceof Integer)) {
            return;
        }

        viewHookManager.viewTags.put(returnValue, (Integer) args[1]);

        for (final IntegerListener l : viewHookManager.listeners) {
            l.onValue(returnValue, (Integer) args[1]);

            if (Flags.singlePass) {
                break;
            }
        }
    }

    final ViewHookManager viewHookManager;

}
