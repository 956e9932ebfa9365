/*
 * Turns a JSON config object into a flat list of Variant objects in a fixed order. First comes an
 * optional ListRecord with EntryVariant entries from one array, then SecondaryVariant entries from
 * a second array, then at most one CompositeVariant built from the whole object. Lookup keys and
 * one log message come from the keys table, filled by decode at class load.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListParser {
  private static final String TAG = ActionListParser.class.getSimpleName();
  static final String[] keys = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

  // Undoes the XOR obfuscation of a string constant
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The constant cycles by position, so index 7 uses 7 % 5 = 2, key 100.
      switch (i % 5) {
        case 0:
          key = 18;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static public List<Variant> parseActions(JSONObject json) throws JSONException {
    List<Variant> variants = new ArrayList<>();

    if (json.has(keys[0])) {
      JSONArray variantsArray = json.getJSONArray(keys[2]);
      int startIndex = 0;

      // An empty array yields a null first element rather than an index error.
      JSONObject firstVariant = variantsArray.length() <= startIndex ? null : variantsArray.getJSONObject(startIndex);
      // the first element only feeds the ListRecord when it qualifies; otherwise the record gets null
      if (ListRecord.hasValue(firstVariant)) {
        startIndex++;
      } else {
        firstVariant = null;
      }

      variants.add(new ListRecord(firstVariant));

      for (int i = startIndex; i < variantsArray.length(); i++) {
        EntryVariant variant = new EntryVariant(variantsArray.getJSONObject(i));
        variants.add(variant);
        // FLAGGED variants are still added; the only extra effect is an info log.
        if (variant.getKind().equals(VariantKinds.FLAGGED)) {
          Log.info(TAG, keys[1]);
        }
      }
    }

    if (json.has(keys[6])) {
      JSONArray multivariateVariantsArray = json.getJSONArray(keys[5]);
      for (int i = 0; i < multivariateVariantsArray.length(); i++) {
        variants.add(new SecondaryVariant(multivariateVariantsArray.getJSONObject(i)));
      }
    }

    if (json.has(keys[3]) && json.has(keys[4])) {
      variants.add(new CompositeVariant(json));
    }

    // When none of the checked keys is present, the result is an empty list, not null.
    return variants;
  }
}
