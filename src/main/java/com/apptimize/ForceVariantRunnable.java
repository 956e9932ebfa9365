/*
 * Forces enrollment in a variant by id. When run, it checks the call guard, then asks the engine's
 * experiment manager to enroll the owning task's variantId; if no engine exists yet, it logs a
 * warning instead. Its two strings are built once, in the static block.
 */
package com.apptimize;

class ForceVariantRunnable extends BaseRunnable {
    final ForceVariantTask forceVariantTask;
    /**
     * Index 0 is the call name checked against the guard, and index 1 is the warning logged when
     * there is no engine.
     */
    private static final String[] strings;

    // Decode the obfuscated message strings: each char is XORed with a rotating five-value key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // The key cycle restarts for each string, because i counts from zero within each one.
            // For example, the char at index 7 uses key 54, since 7 % 5 = 2.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 95;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // intern() returns the pooled instance, so equal results share one object.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ForceVariantRunnable(ForceVariantTask owner) {
        this.forceVariantTask = owner;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.ignores(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, strings[0])) {
            return;
        }
        // Without an engine the force is dropped rather than queued, and only the warning remains.
        if (Apptimize.engine == null) {
            Log.warn(Apptimize.TAG, strings[1]);
        } else {
            Apptimize.engine.getExperimentManager().enrollTest(this.forceVariantTask.variantId);
        }
    }
}
