/*
 * A JSON object that maps seven names from a static string table to the integers 0 through 6. The
 * table is built once at class load by a loop that decodes one string per pass into slots 0 to 7.
 * The constructor fills the object from it and uses the remaining slot as the warning text if a
 * put fails.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class StringTable
extends JSONObject {
    private static final String[] names;

    static {
        // There are eight slots: seven become keys, and slot 5 is the warning message.
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        // step chooses the case that stores the next result; it starts at -1 so that the first
        // pass lands in the default case.
        int step = -1;
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // Each character is XORed exactly once, because the flag alternates between checking
            // for the end and transforming the next character. A one-character input starts
            // transforming at once, with the same effect.
            boolean decoding = length == 1;
            while (true) {
                if (decoding) {
                    int key;
                    // The key depends on position modulo 5, so position 7 uses the case-2 key.
                    switch (position % 5) {
                        case 0:
                            key = 20;
                            break;
                        case 1:
                            key = 123;
                            break;
                        case 2:
                            key = 39;
                            break;
                        case 3:
                            key = 83;
                            break;
                        default:
                            key = 102;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ key);
                    position++;
                    decoding = false;
                    continue;
                }
                if (length <= position) {
                    String value = new String(chars).intern();
                    // Each case stores the result and then moves index and step forward by one.
                    // Step -1 fills slot 0, step 0 fills slot 1, and so on, until step 6 fills
                    // slot 7 and leaves the outer loop.
                    switch (currentStep) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            decoded[index] = value;
                            break decode;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                decoding = true;
            }
        }
        names = decoded;
    }

    StringTable() {
        try {
            // The seven values are distinct, so the object works as a one-to-one lookup as long as
            // the names differ; a repeated name would keep only the later value.
            this.put(names[3], 4);
            this.put(names[2], 1);
            this.put(names[1], 0);
            this.put(names[7], 3);
            this.put(names[4], 2);
            this.put(names[0], 6);
            this.put(names[6], 5);
            return;
        }
        catch (JSONException jSONException) {
            Log.warn(StringTable.class.getSimpleName(), names[5], jSONException);
            return;
        }
    }
}
