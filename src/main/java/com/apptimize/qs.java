package com.apptimize;

class qs extends Settings2 {
    final q6 this$0;
    private static final String b;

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
        b = new String(chars).intern();
    }

    qs(q6 holder) {
        this.this$0 = holder;
    }

    @Override
    public void run() {
        if (Apptimize.o != null && Apptimize.o.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.j, b)) {
            return;
        }
        Apptimize.w.put(this.this$0.val$dynVar, this.this$0.val$value);
    }
}
