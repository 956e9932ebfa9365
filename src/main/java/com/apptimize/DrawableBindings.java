/*
 * Registers the ImageView scaleType property, which is stored as the ordinal of its ScaleType
 * enum.
 */
package com.apptimize;

import android.widget.ImageView;

/**
 * How an ImageView scales its drawable (the ScaleType, as its ordinal).
 */
class DrawableBindings {

    static void register(PropertyBindingRegistry registry) {
        registry.bind(PropertyBinding.create("scaleType", ValueTypes.ENUM, new EnumOrdinalConverter<ImageView.ScaleType>(ImageView.ScaleType.class), ReflectiveProperty.of(ImageView.class, ImageView.ScaleType.class, "ScaleType")));
    }
}
