package com.apptimize;

class qo extends Settings2 {
    final qp this$0;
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
                        key = 126;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        b = decoded;
    }

    qo(qp owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        if (Apptimize.o != null && Apptimize.o.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.j, b[1])) {
            return;
        }
        if (Apptimize.t == null) {
            Log.warn(Apptimize.j, b[0]);
        } else {
            Apptimize.t.identifyUser(this.this$0.val$customerUserId);
        }
    }
}
