/*
 * Applies a tracked state to one fragment. It builds a selector from a fixed key, the fragment's
 * runtime class and its position, then passes that selector with the tracker's clock to the root
 * state's apply.
 */
package com.apptimize;

class FragmentHandlerTask extends BaseRunnable {
    final Object fragment;
    final int pos;
    final TrackedState rootNode;
    final ObjectListener objectListener;
    private static final String KEY;

    // The key is stored XOR-encoded and decoded once at class load.
    static {
        KEY = decrypt("");
    }

    /**
     * Applies the position-keyed XOR to each character, picking one of five keys by index mod 5,
     * and returns the interned result.
     */
    private static String decrypt(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    FragmentHandlerTask(ObjectListener objectListener, Object fragment, int pos, TrackedState rootNode) {
        super();
        this.objectListener = objectListener;
        this.fragment = fragment;
        this.pos = pos;
        this.rootNode = rootNode;
    }

    @Override // java.lang.Runnable
    public void run() {
        // getClass yields the runtime class, so two subclasses of one fragment type produce
        // different selectors; the position is boxed to Integer for Placeholder.create.
        TargetId selector = Placeholder.create(KEY, this.fragment.getClass(), null, Integer.valueOf(this.pos));
        this.rootNode.apply(selector, this.objectListener.tracker.clock);
    }
}
