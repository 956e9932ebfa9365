/*
 * Holds a variant content block together with a name and a key. fromJson builds the record from
 * JSON, and toJson turns it back into JSON through ParsedRecordJson. The JSON field names come
 * from the strings array, which is decoded once when the class loads: fromJson reads the block
 * from strings[2], the name from strings[1] and the key from strings[0].
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedRecord {
    public final ContentBlock variant;
    public final String name;
    public final String key;
    static final String[] strings;

    // Strings are XOR-encoded with a repeating five-value key.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int xorKey;
                switch (position % 5) {
                    case 0:
                        xorKey = 23;
                        break;
                    case 1:
                        xorKey = 57;
                        break;
                    case 2:
                        xorKey = 66;
                        break;
                    case 3:
                        xorKey = 36;
                        break;
                    default:
                        xorKey = 50;
                        break;
                }
                chars[position] = (char) (chars[position] ^ xorKey);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * The constructor is private, so within this class a record is created only by fromJson, and
     * all three fields come from one parsed object.
     */
    private ParsedRecord(final ContentBlock variant, final String name, final String key) {
        this.variant = variant;
        this.name = name;
        this.key = key;
    }

    public static ParsedRecord fromJson(final JSONObject obj) throws JSONException {
        // getJSONObject and getString throw JSONException when a field is missing, so the
        // exception propagates and no record is returned.
        return new ParsedRecord(ContentBlock.fromJson(obj.getJSONObject(ParsedRecord.strings[2])), obj.getString(ParsedRecord.strings[1]), obj.getString(ParsedRecord.strings[0]));
    }

    public JSONObject toJson() throws JSONException {
        // Each call builds a new ParsedRecordJson from this record.
        return new ParsedRecordJson(this);
    }
}
