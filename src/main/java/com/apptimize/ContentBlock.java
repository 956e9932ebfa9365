/*
 * Holds a labelled, typed group of configuration sets built from a JSON object. fromJson reads one
 * array and two strings by the names in fieldNames, builds the ConfigSet list through
 * ConfigSet.fromJsonArray and passes everything to the private constructor. toJson wraps the block
 * in a ContentBlockJson. fieldNames is filled once, when the class loads, so it is ready before
 * any parsing.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are immutable: fields are final and the item list is wrapped read-only.
 */
public class ContentBlock {
    public final List<ConfigSet> items;

    public final String label;
    public final String type;
    /**
     * Indexes used by fromJson: 0 is the type name, 1 the label name, 2 the items array name.
     */
    static final String[] fieldNames;

    static {
        // Each entry is decoded in place with a five-value repeating XOR key and interned; the
        // length check keeps the do-while from touching index 0 of an empty entry.
        String[] encoded = new String[] { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int pos = 0;
            // each character is xor-ed with a key that repeats every five characters
            if (chars.length != 0) do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 107;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[slot] = new String(chars).intern();
        }
        fieldNames = decoded;
    }

    private ContentBlock(List<ConfigSet> items, String label, String type) {
        // Wraps the list without copying, so later changes to the caller's list would show
        // through.
        this.items = Collections.unmodifiableList(items);
        this.label = label;
        this.type = type;
    }

    public static ContentBlock fromJson(JSONObject source) throws JSONException {
        // getJSONArray and getString throw JSONException when a field is missing or has the wrong
        // type, so a block is never built with a null field.
        List<ConfigSet> items = ConfigSet.fromJsonArray(source.getJSONArray(fieldNames[2]));

        return new ContentBlock(items, source.getString(fieldNames[1]), source.getString(fieldNames[0]));
    }

    public JSONObject toJson() throws JSONException {
        return new ContentBlockJson(this);
    }

}
