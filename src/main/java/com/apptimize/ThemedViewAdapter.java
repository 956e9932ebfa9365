package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class ThemedViewAdapter<V extends View> implements TypeAccessor<ViewConfig, V> {
    private static final String TAG = ThemedViewAdapter.class.getSimpleName();

    private ViewContext viewContext;
    private TypeAccessor<Drawable, V> delegate;

    /**
     * @param viewContext context applied to the configuration read from the view
     * @param delegate    accessor for the view's drawable
     */
    public ThemedViewAdapter(ViewContext viewContext, TypeAccessor<Drawable, V> delegate) {
        this.viewContext = viewContext;
        this.delegate = delegate;
    }

    @Override
    public Class<V> getViewClass() {
        return delegate.getViewClass();
    }

    @Override
    public Method getViewMethod() throws NoSuchMethodException {
        return delegate.getViewMethod();
    }

    /**
     * Reads the current config from the view, applies the view context to it,
     * merges the given config into it and sets the resulting drawable on the view.
     */
    @Override
    public void apply(V v, ViewConfig config) {
        ViewConfig currentConfig = toConfig(v);
        currentConfig.applyContext(viewContext);
        Drawable newDrawable = config.mergeWith(currentConfig);
        delegate.apply(v, newDrawable);
    }

    @Override
    public ViewConfig toConfig(V v) {
        Drawable drawable = delegate.toConfig(v);
        return ConfigFactory.fromDrawable(drawable);
    }
}
