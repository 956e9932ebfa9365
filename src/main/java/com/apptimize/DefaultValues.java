/*
 * A JSON object built already holding three integer entries, 0, 4 and 8, under names taken from
 * its string table. Any JSON failure while filling it is logged under the class's simple name
 * instead of being thrown.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultValues extends JSONObject {
    private static final String strings[];

    /**
     * Entries are put in order, so a failure on one leaves the entries before it in place and
     * skips the ones after it.
     */
    DefaultValues() {
        try {
            put(strings[3], 0);
            put(strings[2], 4);
            put(strings[1], 8);
        } catch (JSONException jSONException) {
            Log.error(DefaultValues.class.getSimpleName(), strings[0], jSONException);
        }
    }

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Each char is XORed with a key picked by position mod 5, so position 3 uses 122 and
            // position 5 wraps back to 89; each result is interned.
            if (chars.length != 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
