/*
 * Serializes to a JSON object holding one fixed key and value, both taken from string constants
 * decoded when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueJson extends BaseJsonObject {
    private static final String[] strings = {decode(""), decode("")};

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Returns early on empty input; otherwise XORs each character with a mask picked by its
        // index modulo 5 and interns the result.
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) {
            return "";
        }
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 36;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A new object is built on each call, so a caller can change the result without affecting
        // later calls.
        json.put(strings[0], strings[1]);
        return json;
    }
}
