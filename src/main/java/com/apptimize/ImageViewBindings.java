/*
 * Registers two ImageView property bindings with a PropertyBindingRegistry, one boolean and one
 * drawable. Each binding reaches the view through reflective accessors whose names are taken from
 * a string table that is built once, at class load.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindings {
    private static final String[] STRINGS;

    static {
        // Decode the string table by XOR with a repeating five-value key.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        int[] key = {4, 91, 40, 90, 127};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                // The key index cycles with the character position, so the sixth character reuses
                // the first key value.
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public static void bindImageView(final PropertyBindingRegistry registry, ConfigManager configManager) {
        registry.bind(PropertyBinding.create(STRINGS[7], ValueTypes.BOOLEAN, Codecs.of(Boolean.class), ReflectiveProperty.create(ImageView.class, boolean.class, STRINGS[3], STRINGS[8], STRINGS[0])));

        // Unlike the boolean binding, this one goes through addBinding and is then attached with a
        // further name and Drawable.class. Its values are converted using the context from
        // configManager.
        registry.addBinding(PropertyBinding.create(STRINGS[6], ValueTypes.DRAWABLE, DrawableValues.converter(configManager.getContext()), new ThemedViewAdapter(configManager.getContext(), ReflectiveProperty.create(ImageView.class, Drawable.class, STRINGS[4], STRINGS[1], STRINGS[2]))))
                .attach(registry, STRINGS[5], Drawable.class);
    }
}
