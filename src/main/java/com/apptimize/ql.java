package com.apptimize;

class ql extends Settings2 {
    final qj this$0;
    private static final String[] b;

    // Decode the obfuscated message strings: each char is XORed with a rotating five-value key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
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
            decoded[index] = new String(chars).intern();
        }
        b = decoded;
    }

    ql(qj owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        if (Apptimize.o != null && Apptimize.o.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.j, b[0])) {
            return;
        }
        if (Apptimize.t == null) {
            Log.warn(Apptimize.j, b[1]);
        } else {
            Apptimize.t.getStore().enrollTest(this.this$0.val$variantId);
        }
    }
}
