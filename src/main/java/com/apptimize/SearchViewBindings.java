/*
 * Registers one text-valued property binding for SearchView with a registry. The property is read
 * and set through reflection, and values pass through string conversion.
 */
package com.apptimize;

import android.widget.SearchView;

public class SearchViewBindings {

    /**
     * Holds the two strings registerBindings uses, decoded once when the class loads.
     */
    private static final String[] ARRAY;
    static {
        String[] stringsArray = new String[2];
        stringsArray[0] = decode("");
        stringsArray[1] = decode("");
        ARRAY = stringsArray;
    }

    // Decodes a string kept XOR-masked with a five-step key.
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by index mod 5; e.g. index 6 gives 6 % 5 = 1 and
        // key 101. Interning lets equal results share one instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        // a string of at most one char is run through the key once
        boolean first = chars.length == 1;
        while (first || index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            first = false;
        }
        return new String(chars).intern();
    }

    public static void registerBindings(PropertyBindingRegistry registry) {
        // ARRAY[1] identifies the binding and ARRAY[0] names the reflected SearchView property.
        // That property is typed as CharSequence, and StringConverter converts its values for the
        // TEXT value type.
        registry.bind(
                PropertyBinding.create(
                        ARRAY[1],
                        ValueTypes.TEXT,
                        new StringConverter(),
                        ReflectiveProperty.of(
                                SearchView.class,
                                CharSequence.class,
                                ARRAY[0])
                )
        );
    }
}
