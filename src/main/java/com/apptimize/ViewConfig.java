/*
 * Represents a drawable property value as either a concrete drawable or a remote image URI, and
 * turns it into the drawable to show. fromDrawable looks up the weak map of drawables made from
 * remote images, so a drawable this class produced maps back to its URL and toJson writes it
 * again. mergeWith reads the image from the registered cache's disk store, starts one load per URL
 * while the image is absent, and wraps a found bitmap in a new BitmapDrawable that is recorded in
 * that map.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The value of a drawable property: the drawable that a view holds, or a remote image (by URL) that a
 * variant sets. Keys of the JSON form that it does not use are kept as extras.
 */
public class ViewConfig {
    private static final String URL_KEY = "url";

    // drawables made here from remote images, so that they read back as the image they came from
    private static final Map<Drawable, URI> loadedImages = Collections.synchronizedMap(new WeakHashMap<Drawable, URI>());
    /**
     * URLs whose load was already submitted. Entries are never removed, so each URL is requested
     * at most once per process, even if its load fails.
     */
    private static final Set<URI> requestedImages = Collections.synchronizedSet(new HashSet<URI>());

    private final Drawable drawable;
    private final URI uri;
    private Context context;
    private Map<String, Object> extras;

    private ViewConfig(Drawable drawable, URI uri) {
        this.drawable = drawable;
        this.uri = uri;
    }

    static ViewConfig fromDrawable(Drawable drawable) {
        return new ViewConfig(drawable, drawable == null ? null : loadedImages.get(drawable));
    }

    static ViewConfig fromJson(JSONObject json) {
        // With no url key the value has no URI. A malformed URL makes URI.create throw
        // IllegalArgumentException.
        String url = json.optString(URL_KEY, null);
        return new ViewConfig(null, url == null ? null : URI.create(url));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (uri != null) {
            json.put(URL_KEY, uri.toString());
        }
        return json;
    }

    void applyContext(Context context) {
        this.context = context;
    }

    void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    void writeExtras(JSONObject json) throws JSONException {
        if (extras == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            // Keys already in json win over the extras, so the extras only fill gaps.
            if (!json.has(entry.getKey())) {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
    }

    /**
     * The drawable to show for this value on a view whose current value is {@code current}: the remote
     * image once the image cache holds it (its load is started otherwise, and the current drawable stays),
     * else this value's drawable, else the current one.
     */
    Drawable mergeWith(ViewConfig current) {
        if (uri == null) {
            // With no URI, this value's own drawable wins, and the current drawable is used only
            // when this value has none.
            return drawable != null ? drawable : current.drawable;
        }
        RemoteImageCache cache = Validation.getImageCache();
        Bitmap bitmap = cache.readFromDisk(uri);
        if (bitmap == null) {
            // add returns false for a URL already requested, so repeated calls while the image is
            // missing submit a single load.
            if (requestedImages.add(uri)) {
                cache.submitLoad(uri, 0);
            }
            return current.drawable;
        }
        // This value's context is preferred, and the current value's context is the fallback for
        // the Resources used to build the drawable.
        Context resourceContext = context != null ? context : current.context;
        BitmapDrawable image = new BitmapDrawable(resourceContext.getResources(), bitmap);
        // Recording the new drawable lets a later fromDrawable on it recover the URL.
        loadedImages.put(image, uri);
        return image;
    }
}
