/*
 * Builds a JSON object holding a bitmap drawable's intrinsic width and height, and keeps the view
 * config and the drawable it was made from as fields.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapSizeJson extends JSONObject {
    private static final String[] keys = {
        decrypt(""),
        decrypt("")
    };
    final ViewConfig holder;
    final BitmapDrawable bitmap;

    BitmapSizeJson(ViewConfig holder, BitmapDrawable bitmap) throws JSONException {
        this.holder = holder;
        this.bitmap = bitmap;
        // Width goes under keys[0] and height under keys[1]; a Drawable reports -1 for any
        // dimension it has no intrinsic size for.
        put(keys[0], bitmap.getIntrinsicWidth());
        put(keys[1], bitmap.getIntrinsicHeight());
    }

    // XOR every character with a five-value repeating key.
    private static String decrypt(String encrypted) {
        // The key is picked by index modulo 5, so index 7 uses the remainder-2 key, 50. Interning
        // makes equal results share one String instance.
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
