/*
 * Converts between the JSON of a drawable value and a ViewConfig whose resources are resolved
 * against the context given at creation.
 */
package com.apptimize;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter between the JSON form of a drawable value and its ViewConfig.
 */
final class DrawableValues implements BidirectionalConverter<JSONObject, ViewConfig> {
    private final Context context;

    private DrawableValues(Context context) {
        this.context = context;
    }

    /** The drawable converter whose values are resolved against the given context; unknown JSON keys are kept. */
    @SuppressWarnings("unchecked")
    static BidirectionalConverter<JSONObject, ViewConfig> converter(Context context) {
        // The wrapping converter keeps JSON keys that ViewConfig does not read.
        return JsonEntityConverter.of(new DrawableValues(context));
    }

    @Override
    public ViewConfig toTarget(JSONObject json) {
        ViewConfig config = ViewConfig.fromJson(json);
        // The context is applied right after parsing, so every ViewConfig this method returns is
        // bound to it.
        config.applyContext(context);
        return config;
    }

    @Override
    public JSONObject toSource(ViewConfig config) throws JSONException {
        return config.toJson();
    }

    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public Class<ViewConfig> getTargetClass() {
        return ViewConfig.class;
    }
}
