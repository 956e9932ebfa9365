/*
 * A Variant that adds a fixed marker field to its dynamic value. When it is appended to a results
 * object, it adds its own JSON to an array held in those results. hasValue lets callers check a
 * dynamic value for this record's field without an instance.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRecord extends Variant {
    private static final String strings[];

    public ListRecord(JSONObject participation) {
        super(participation);
    }

    @Override
    public void putFields(JSONObject dynamicValue) throws JSONException {
        super.putFields(dynamicValue);
        // Runs after the superclass fields are written, so this pair overwrites any superclass
        // entry that has the same name.
        dynamicValue.put(strings[1], strings[0]);
    }

    @Override
    public void appendEntry(JSONObject results) throws JSONException {
        // Stays null when results lack the checked name, which forces a new array below.
        JSONArray values = null;
        if (results.has(strings[5]))
            values = results.getJSONArray(strings[3]);

        // A fresh list is stored unless an existing one was read and the flow control allows reuse.
        if (values == null || Variant.flowControl != 0) {
            values = new JSONArray();
            // The array is stored before it is filled; because the results object holds this same
            // array, the put below is visible through results.
            results.put(strings[4], values);
        }

        // A null value adds no entry, but the array created above is still stored in the results.
        if (getValue() != null)
            values.put(toJson());
    }

    @Override
    public String toString() {
        // Appends a fixed suffix to the superclass text.
        return super.toString() + strings[6];
    }

    public static boolean hasValue(JSONObject dynamicValue) {
        // Null input gives false rather than an exception; opt returns null when the name is
        // absent.
        return dynamicValue != null && dynamicValue.opt(strings[2]) != null;
    }

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Each char is XORed with a key picked by position mod 5, so position 6 (6 % 5 = 1)
            // uses 70.
            if (chars.length != 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 41;
                        break;
                    default:
                        key = 109;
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
