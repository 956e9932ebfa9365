/*
 * A JSONObject filled at construction with a record's variant JSON, name and key; a null name or
 * key leaves its field out.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON of a ParsedRecord, under the keys ParsedRecord.fromJson reads.
 */
class ParsedRecordJson extends JSONObject {

    ParsedRecordJson(ParsedRecord record) throws JSONException {
        put(ParsedRecord.strings[2], record.variant.toJson());
        put(ParsedRecord.strings[1], record.name);
        put(ParsedRecord.strings[0], record.key);
    }
}
