/*
 * TypeAccessor for a TextView's text size. Writes use COMPLEX_UNIT_PX, so the number is taken as
 * pixels, matching getTextSize, which also returns pixels; writing back a value that was read
 * leaves the size unchanged.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Accessor for a TextView's text size in pixels.
 */
class TextSizeProperty implements TypeAccessor<Number, TextView> {

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // Names the setTextSize(int unit, float size) overload, the one that setValue itself
        // calls.
        return TextView.class.getMethod("setTextSize", int.class, float.class);
    }

    @Override
    public void setValue(TextView view, Number pixels) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels.floatValue());
    }

    @Override
    public Number getValue(TextView view) {
        return view.getTextSize();
    }
}
