/*
 * Converts between packed Android int colors and component arrays; create builds a fully opaque
 * color from red, green and blue, while toRgb returns red, green, blue and alpha.
 */
package com.apptimize;

import android.graphics.Color;

public class IntColorConverter extends ColorJsonConverter<Integer> {

    @Override
    protected Integer create(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }

    @Override
    protected int[] toRgb(Integer color) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        final int alpha = Color.alpha(color);
        return new int[] {red, green, blue, alpha};
    }

    @Override
    public Class<Integer> getTargetClass() {
        return Integer.class;
    }
}
