/*
 * Wraps a JSON-to-entity converter so an entity's extra fields survive a round trip. Going out,
 * the delegate builds the JSON and the entity then writes its extras into it. Coming in, the
 * delegate builds the entity and then the whole JSON object, turned into a map, is set as its
 * extras.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntityConverter<E extends ViewConfig> implements BidirectionalConverter<JSONObject, E>
{
    public static <E extends ViewConfig> JsonEntityConverter of(BidirectionalConverter<JSONObject, E> delegate)
    {
        return new JsonEntityConverter<E>(delegate);
    }

    private BidirectionalConverter<JSONObject, E> delegate;

    private JsonEntityConverter(BidirectionalConverter<JSONObject, E> delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public JSONObject toSource(E entity) throws JSONException
    {
        JSONObject json = delegate.toSource(entity);
        entity.writeExtras(json);
        return json;
    }

    @Override
    public E toTarget(JSONObject value) throws JSONException
    {
        E entity = delegate.toTarget(value);
        entity.setExtras(JsonUtils.toMap(value));
        return entity;
    }

    @Override
    public Class<JSONObject> getSourceClass()
    {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getTargetClass()
    {
        return delegate.getTargetClass();
    }
}
