/*
 * JSON payload holding a list of ValueMap items. create returns a ChainBuilder for the reports
 * kind, the constructor copies the builder's items, and writeTo emits them under "items".
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of reports sent with the results.
 */
class ItemList extends BaseJsonPayload {
    private final List<ValueMap> items;

    public static ItemListBuilder<?> create() {
        return new ChainBuilder(ConfigConstants.REPORTS);
    }

    protected ItemList(ItemListBuilder<?> builder) {
        super(builder);
        // The copy means later changes to the builder's list do not reach this payload. A null
        // list becomes an empty one, so writeTo always writes an array.
        items = builder.items == null ? new ArrayList<ValueMap>() : new ArrayList<ValueMap>(builder.items);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("items", ValueMap.toJsonArray(items));
    }
}
