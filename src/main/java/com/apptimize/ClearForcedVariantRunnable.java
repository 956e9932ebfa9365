/*
 * Unenrolls the test named by the owning task's variantId through the engine's experiment manager,
 * after the call guard check. When there is no engine, it only logs a warning.
 */
package com.apptimize;

class ClearForcedVariantRunnable extends BaseRunnable {
    final ClearForcedVariantTask clearForcedVariantTask;
    /**
     * Index 0 is the message given to the call guard, and index 1 is the warning logged when there
     * is no engine.
     */
    private static final String[] strings;

    // Decode the obfuscated message strings: each char is XORed with a rotating five-value key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends only on the character's position modulo 5, so it repeats every
                // five characters.
                switch (i % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 13;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal results share one String instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ClearForcedVariantRunnable(ClearForcedVariantTask outer) {
        this.clearForcedVariantTask = outer;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.ignores(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, strings[0])) {
            return;
        }
        // Before setup the request is only logged, and nothing is kept for later.
        if (Apptimize.engine == null) {
            Log.warn(Apptimize.TAG, strings[1]);
        } else {
            Apptimize.engine.getExperimentManager().unenrollTest(this.clearForcedVariantTask.variantId);
        }
    }
}
