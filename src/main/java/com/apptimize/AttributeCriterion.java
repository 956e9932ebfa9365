/*
 * Resolves this criterion's value by building a URL from the configured attribute for key, the
 * context's properties and index, and then looking that URL up in the context's groups. putValue
 * writes the key back into JSON, and the static block builds the string table used for logging and
 * JSON names.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class AttributeCriterion extends Criterion {
    private static final String strings[];
    /**
     * Used twice: resolve looks it up in the config's attributes, and putValue writes it out as a
     * JSON value.
     */
    String key;

    public AttributeCriterion(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object resolve(EvalContext context) {
        // With no groups, no lookup can succeed, so null is returned before any URL is built.
        if (context.getGroups() == null || context.getGroups().isEmpty()) {
            return null;
        }

        try {
            // The built URL string is the lookup key into the groups, so the result is whatever
            // the groups hold for that exact URL.
            String url = Condition.buildUrl(context.getConfig().getAttributes().get(key), context.getProperties(), context.getIndex());
            return context.getGroups().get(url);
        }
        catch (MalformedURLException malformedURLException) {
            // Both URL-building failures are logged and turned into null, the same result a caller
            // gets when there are no groups.
            Log.error(Condition.TAG, strings[2], malformedURLException);
            return null;
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            Log.error(Condition.TAG, strings[1], unsupportedEncodingException);
            return null;
        }
    }

    @Override
    public void putValue(JSONObject json) throws JSONException {
        // The key is written only when it is non-null and non-empty, since compareTo returns 0
        // only for an equal string.
        if (key != null && "".compareTo(key) != 0) {
            json.put(strings[0], key);
        }
    }

    @Override
    public void release() {
        // No-op.
    }

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Each char is XORed with a key picked by position mod 5, so position 7 (7 % 5 = 2)
            // uses 112; the result is interned.
            if (chars.length != 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 14;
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
