package com.apptimize;

import java.util.concurrent.TimeUnit;

class qv extends Settings2 {
    final long val$waitForMetadataStart;
    final pn this$0;
    private static final String[] b;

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
            decoded[index] = new String(chars).intern();
        }
        b = decoded;
    }

    qv(pn owner, long waitForMetadataStart) {
        this.this$0 = owner;
        this.val$waitForMetadataStart = waitForMetadataStart;
    }

    @Override
    public void run() {
        // Apptimize.n switches on the alternate paths that also run the fallback logging
        boolean flag = Apptimize.n;
        boolean checkFallback = true;
        if (Apptimize.q.getSettings().isEnabled()) {
            try {
                Long updateMetaDataTimeout = this.this$0.val$options.getUpdateMetaDataTimeout();
                if (updateMetaDataTimeout != null) {
                    // Timeouts outside (0, 5000] ms are clamped to 5000 ms
                    if (updateMetaDataTimeout <= 0L || updateMetaDataTimeout > 5000L) {
                        Log.warn(Apptimize.j, b[3] + updateMetaDataTimeout + b[2] + 5000L + "");
                        updateMetaDataTimeout = 5000L;
                    }
                    Log.info(Apptimize.j, b[5] + updateMetaDataTimeout + b[6] + Apptimize.q.getClock().deviceUptime());
                    Apptimize.k.await(updateMetaDataTimeout.longValue(), TimeUnit.MILLISECONDS);
                    Log.info(Apptimize.j, b[7] + Apptimize.q.getClock().deviceUptime());
                }
                if (updateMetaDataTimeout == null || flag) {
                    Log.info(Apptimize.j, b[4]);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.warn(Apptimize.j, b[9], e);
            }
            checkFallback = false;
            if (Apptimize.k.getCount() > 0L) {
                Log.warn(Apptimize.j, this.this$0.val$reason.getMessage());
                checkFallback = flag;
            }
        }
        if (checkFallback && this.this$0.val$options.getUpdateMetaDataTimeout() != null
                && Apptimize.k.getCount() > 0L) {
            Log.debug(Apptimize.j, b[1]);
        }
        DebugLog.log(b[8] + (Apptimize.q.getClock().deviceUptime() - this.val$waitForMetadataStart) + b[0]);
    }
}
