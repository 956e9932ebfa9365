/*
 * Runs the experiments-processed callbacks: when executed it logs a decoded tag, then calls
 * onExperimentsProcessed on each element of the supplied list in list order. The list is held by
 * reference, so its contents at run time decide which listeners are called.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class ProcessedListenersNotifier extends BaseRunnable {
    final List listeners;
    final ExperimentManager manager;
    private static final String logTag;
    static {
        // XOR-decode the tag with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        logTag = new String(chars).intern();
    }

    ProcessedListenersNotifier(ExperimentManager manager, List listeners) {
        this.manager = manager;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        DebugLog.log(logTag);
        // The list is raw, so each element is cast; a non-listener element, or an exception from a
        // listener, stops the loop and skips every later listener.
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            Apptimize.OnExperimentsProcessedListener listener = (Apptimize.OnExperimentsProcessedListener)iterator.next();
            listener.onExperimentsProcessed();
        }

    }
}
