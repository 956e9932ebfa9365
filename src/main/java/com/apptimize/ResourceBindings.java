/*
 * Registers six TextView bindings, each through bind so that its setter is hooked as well. text
 * uses setText/getText with CharSequence. The style and gravity bindings use dedicated accessors
 * with the Integer codec.
 */
package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

/**
 * TextView properties: text, colour, size (in scaled pixels, converted with the app's resources), style
 * and the two axes of gravity.
 */
class ResourceBindings {

    static void register(PropertyBindingRegistry registry, Resources resources) {
        registry.bind(PropertyBinding.create("text", ValueTypes.TEXT, new StringCharSequenceConverter(), ReflectiveProperty.of(TextView.class, CharSequence.class, "Text")));
        // The getter is not named after the setter, so create is given both names explicitly
        // instead of using of.
        registry.bind(PropertyBinding.create("textColor", ValueTypes.COLOR, new IntColorConverter(), ReflectiveProperty.create(TextView.class, int.class, "setTextColor", "getCurrentTextColor", null)));
        // The size converter is built from the given resources' scaled density, so the same
        // Resources must be passed for conversions to match the device.
        registry.bind(PropertyBinding.create("textSize", ValueTypes.NUMBER, DensityConverter.forScaledDensity(resources), new TextSizeProperty()));
        registry.bind(PropertyBinding.create("textStyle", ValueTypes.NUMBER, Codecs.of(Integer.class), new TextStyleProperty()));
        registry.bind(PropertyBinding.create("horizontalGravity", ValueTypes.NUMBER, Codecs.of(Integer.class), new HorizontalGravity()));
        registry.bind(PropertyBinding.create("verticalGravity", ValueTypes.NUMBER, Codecs.of(Integer.class), new VerticalGravity()));
    }
}
