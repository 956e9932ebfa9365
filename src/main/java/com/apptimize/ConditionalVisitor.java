/*
 * A visitor that descends into a filter only when the filter yields an index for its two keys, and
 * exposes that index while the descent runs. visitFilter sets savedIndex, delegates to
 * EventSourceHolder.visitFilter, then restores the earlier value; savedIndexOf lets other classes
 * read the index in effect. Pages and styles are accepted without work.
 */
package com.apptimize;

class ConditionalVisitor
extends EventSourceHolder {
    private final String key1;
    private final String key2;
    /**
     * Outside visitFilter this is null; during a visit it holds the index of the filter being
     * visited.
     */
    private Integer savedIndex = null;
    private static final String warning;

    static {
        // The log message is built by XORing each character once with a key chosen by its position
        // modulo 5, then interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        boolean decoding = length == 1;
        while (true) {
            if (decoding) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 72;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
                decoding = false;
                continue;
            }
            if (length <= position) {
                break;
            }
            decoding = true;
        }
        warning = new String(chars).intern();
    }

    public ConditionalVisitor(String key1, String key2, Visitor visitor) {
        super(visitor);
        this.key1 = key1;
        this.key2 = key2;
    }

    @Override
    public boolean visitFilter(Filter filter) {
        // Restoring in finally keeps nested visits correct: an inner filter's index is visible
        // only during its own descent, and the outer index comes back afterward, even if an
        // exception is thrown.
        Integer previous = this.savedIndex;
        try {
            this.savedIndex = filter.indexOf(this.key1, this.key2);
            // With no index the filter does not match the keys, so this logs and returns false
            // without descending.
            if (this.savedIndex == null) {
                Log.info(StateManager.logTag, warning);
                return false;
            }
            // The result of the super call is ignored, so a matched filter always yields true.
            super.visitFilter(filter);
        }
        finally {
            this.savedIndex = previous;
        }
        return true;
    }

    @Override
    public boolean visitPage(Page page) {
        return true;
    }

    @Override
    public boolean visitStyle(Style style) {
        return true;
    }

    static Integer savedIndexOf(ConditionalVisitor visitor) {
        return visitor.savedIndex;
    }
}
