/*
 * Every task here extends this class, and its only contract is an abstract run, so any subclass
 * can be handed to the dispatchers as a plain Runnable.
 */
package com.apptimize;

/**
 * Base of the SDK's tasks: a unit of work that is posted to a thread, an executor or a handler.
 * The static flags are the control-flow switches that the compiled code reads; they stay false.
 */
abstract class BaseRunnable implements Runnable {
    static boolean toggleFlag;
    static boolean enabled;
    static boolean flowFlag;
    static boolean flag;
    static boolean toggled;

    @Override
    public abstract void run();
}
