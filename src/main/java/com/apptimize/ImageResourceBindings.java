/*
 * Registers one binding, named background. It converts drawable values using the config manager's
 * context and reads or writes a view's background by reflection on setBackground and
 * getBackground, wrapped in a ThemedViewAdapter.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The background drawable of any view, resolved like the ImageView drawable against the config manager's context.
 */
class ImageResourceBindings {

    static void register(PropertyBindingRegistry registry, Resources resources, ConfigManager configProvider) {
        registry.bind(PropertyBinding.create("background", ValueTypes.DRAWABLE, DrawableValues.converter(configProvider.getContext()),
                new ThemedViewAdapter<View>(configProvider.getContext(), ReflectiveProperty.create(View.class, Drawable.class, "setBackground", "getBackground", null))));
    }
}
