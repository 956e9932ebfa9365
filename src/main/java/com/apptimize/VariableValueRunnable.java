/*
 * Stores the value a dynamic variable returned into Apptimize.variableValues, unless a call guard
 * is set and ignores this verbose-level call. The message tested against the guard is built once,
 * when the class loads, and interned.
 */
package com.apptimize;

class VariableValueRunnable extends BaseRunnable {
    final VariableValueTask variableValueTask;
    private static final String message;

    // Decode the obfuscated message string: each char is XORed with a rotating five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    VariableValueRunnable(VariableValueTask holder) {
        this.variableValueTask = holder;
    }

    @Override
    public void run() {
        // A null callGuard filters nothing, so the value is always stored.
        if (Apptimize.callGuard != null && Apptimize.callGuard.ignores(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, message)) {
            return;
        }
        // put replaces any earlier entry, so the map keeps only the latest value per variable.
        // VariableAccessor.getValue reads that value.
        Apptimize.variableValues.put(this.variableValueTask.dynVar, this.variableValueTask.value);
    }
}
