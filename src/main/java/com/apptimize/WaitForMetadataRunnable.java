/*
 * Runs the setup wait for the first experiment metadata. When the SDK is enabled and a timeout is
 * set, it blocks on Apptimize.metadataProcessed for a clamped time. If metadata is still pending
 * after that, it warns with the owning task's reason. WaitForMetadataTask supplies the options,
 * the reason and the start uptime. This runnable reads the shared Apptimize state (client,
 * flowFlag, metadataProcessed) and writes none of it. Log messages come from a static table built
 * once when the class loads.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class WaitForMetadataRunnable extends BaseRunnable {
    /**
     * Device uptime captured when the owning task ran, used only for the elapsed-time log at the
     * end.
     */
    final long waitForMetadataStart;
    final WaitForMetadataTask waitForMetadataTask;
    /**
     * Message fragments for the log calls below, each used by its index; built once in the static
     * block.
     */
    private static final String[] strings;

    // Decode the obfuscated message strings: each char is XORed with a rotating five-value key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Each built string is interned, so equal messages share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    WaitForMetadataRunnable(WaitForMetadataTask owner, long waitForMetadataStart) {
        this.waitForMetadataTask = owner;
        this.waitForMetadataStart = waitForMetadataStart;
    }

    @Override
    public void run() {
        // Apptimize.flowFlag switches on the alternate paths that also run the fallback logging
        boolean flag = Apptimize.flowFlag;
        // Stays true only when settings are disabled; the enabled branch always reassigns it.
        boolean checkFallback = true;
        if (Apptimize.client.getSettings().isEnabled()) {
            try {
                Long updateMetaDataTimeout = this.waitForMetadataTask.options.getUpdateMetaDataTimeout();
                if (updateMetaDataTimeout != null) {
                    // Timeouts outside (0, 5000] ms are clamped to 5000 ms
                    if (updateMetaDataTimeout <= 0L || updateMetaDataTimeout > 5000L) {
                        Log.warn(Apptimize.TAG, strings[3] + updateMetaDataTimeout + strings[2] + 5000L + "");
                        // Example: a timeout of 0 or 8000 becomes 5000, while 3000 passes
                        // unchanged; the clamped value only affects this wait.
                        updateMetaDataTimeout = 5000L;
                    }
                    Log.info(Apptimize.TAG, strings[5] + updateMetaDataTimeout + strings[6] + Apptimize.client.getClock().deviceUptime());
                    // Blocks this worker with the clamped timeout in milliseconds; the logs before
                    // and after record device uptime around the wait.
                    Apptimize.metadataProcessed.await(updateMetaDataTimeout.longValue(), TimeUnit.MILLISECONDS);
                    Log.info(Apptimize.TAG, strings[7] + Apptimize.client.getClock().deviceUptime());
                }
                // Reached with a null timeout, where no wait happened, or whenever flowFlag is
                // set.
                if (updateMetaDataTimeout == null || flag) {
                    Log.info(Apptimize.TAG, strings[4]);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status so code further up the thread can still see the
                // interruption, then logs it.
                Thread.currentThread().interrupt();
                Log.warn(Apptimize.TAG, strings[9], e);
            }
            checkFallback = false;
            // A count above zero here means metadata was not processed, either because the wait
            // timed out or because no wait was done; the task's reason is then logged.
            if (Apptimize.metadataProcessed.getCount() > 0L) {
                Log.warn(Apptimize.TAG, this.waitForMetadataTask.reason.getMessage());
                checkFallback = flag;
            }
        }
        // Re-reads the configured, unclamped timeout, so only its null check matters here; the
        // debug line also needs metadata to be still pending.
        if (checkFallback && this.waitForMetadataTask.options.getUpdateMetaDataTimeout() != null
                && Apptimize.metadataProcessed.getCount() > 0L) {
            Log.debug(Apptimize.TAG, strings[1]);
        }
        // Runs on every path and logs total uptime since the owning task started, including any
        // wait.
        DebugLog.log(strings[8] + (Apptimize.client.getClock().deviceUptime() - this.waitForMetadataStart) + strings[0]);
    }
}
