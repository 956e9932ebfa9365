/*
 * Immutable entry of an origin, a key and a value, read from and written to JSON. fromJsonArray
 * keeps only entries whose origin id matches Validation.current(), and toJson wraps the entry in a
 * JsonEntryObject. The shared static count, when nonzero, makes both array loops stop after the
 * first element.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntry {
  public final EntryOrigin origin;
  public final String key;
  public final String value;
  public static int count;

  private JsonEntry(EntryOrigin experiment, String key, String value) {
    this.origin = experiment;
    this.key = key;
    this.value = value;
  }

  /**
   * Missing or wrongly typed fields throw JSONException from the getters, so one bad object fails
   * the whole array.
   */
  public static JsonEntry fromJson(JSONObject json) throws JSONException {
    return new JsonEntry(EntryOrigin.fromJson(json.getJSONObject(STRINGS[0])), json.getString(STRINGS[1]), json.getString(STRINGS[2]));
  }

  public JSONObject toJson() throws JSONException {
    return new JsonEntryObject(this);
  }

  public static List<JsonEntry> fromJsonArray(JSONArray json) throws JSONException {
    // count is read once, so a change to it during the loop has no effect.
    int n = count;
    List<JsonEntry> list = new ArrayList<>();
    for (int i = 0; i < json.length(); i++) {
      JsonEntry entry = JsonEntry.fromJson(json.getJSONObject(i));
      // Invalid entries are left out of the list rather than failing the parse.
      if (entry.isValid()) {
        list.add(entry);
      }
      if (n != 0) {
        break;
      }
    }
    return list;
  }

  public static JSONArray toJsonArray(List<JsonEntry> entries) throws JSONException {
    int n = count;
    JSONArray json = new JSONArray();
    for (JsonEntry entry : entries) {
      json.put(entry.toJson());
      if (n != 0) {
        break;
      }
    }
    return json;
  }

  public boolean isValid() {
    // A mismatch logs both the current id and the origin id before rejecting the entry.
    if (!origin.id.equals(Validation.current())) {
      Log.info(TAG, String.format(STRINGS[3], Validation.current(), origin.id));
      return false;
    }
    return true;
  }

  private static final String TAG = JsonEntry.class.getSimpleName();
  static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode("")
  };

  // Each stored string is XOR-masked with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 93;
          break;
        case 3:
          key = 69;
          break;
        default:
          key = 14;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
