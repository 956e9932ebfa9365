/*
 * Builds the JSON object of a content block, with its items, label and type.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON of a ContentBlock, under the keys ContentBlock.fromJson reads.
 */
class ContentBlockJson extends JSONObject {

    ContentBlockJson(ContentBlock block) throws JSONException {
        // The items are written as an array of config-set JSON.
        put(ContentBlock.fieldNames[2], ConfigSet.toJsonArray(block.items));
        put(ContentBlock.fieldNames[1], block.label);
        put(ContentBlock.fieldNames[0], block.type);
    }
}
