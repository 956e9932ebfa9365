/*
 * A HashMap of string keys to objects that starts with one entry, the description string under a
 * fixed key. It also keeps the EventHub and the description it was built with.
 */
package com.apptimize;

import java.util.HashMap;

class DescribedMap extends HashMap<String, Object> {
    private static final String descKey = decrypt("");
    final EventHub hub;
    final String desc;

    DescribedMap(EventHub hub, String desc) {
        this.hub = hub;
        this.desc = desc;
        // This entry is an ordinary map value, so a later put under descKey replaces it.
        put(descKey, this.desc);
    }

    // XOR every character with a five-value repeating key.
    private static String decrypt(String encrypted) {
        // Keys repeat every five characters; for example, index 5 leaves remainder 0 and uses key
        // 14.
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
