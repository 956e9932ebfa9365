package com.apptimize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class ThemedViewAdapter<V extends View> implements TypeAccessor<ViewConfig, V> {
    private static final String TAG = ThemedViewAdapter.class.getSimpleName();

    private Context viewContext;
    private TypeAccessor<Drawable, V> delegate;

    /**
     * @param viewContext context applied to the configuration read from the view
     * @param delegate    accessor for the view's drawable
     */
    public ThemedViewAdapter(Context viewContext, TypeAccessor<Drawable, V> delegate) {
        this.viewContext = viewContext;
        this.delegate = delegate;
    }

    @Override
    public Class<V> getViewClass() {
        return delegate.getViewClass();
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return delegate.getSetterMethod();
    }

    /**
     * Reads the current config from the view, applies the view context to it,
     * merges the given config into it and sets the resulting drawable on the view.
     */
    @Override
    public void setValue(V v, ViewConfig config) throws ApException {
        ViewConfig currentConfig = getValue(v);
        currentConfig.applyContext(viewContext);
        Drawable newDrawable = config.mergeWith(currentConfig);
        delegate.setValue(v, newDrawable);
    }

    @Override
    public ViewConfig getValue(V v) throws ApException {
        Drawable drawable = delegate.getValue(v);
        return ViewConfig.fromDrawable(drawable);
    }
}
