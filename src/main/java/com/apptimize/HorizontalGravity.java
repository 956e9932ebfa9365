/*
 * Exposes the horizontal part of a TextView's gravity as an Integer property. Reading masks the
 * current gravity with the horizontal mask, and writing passes that same mask to
 * GravityProperty.setGravityBits. The setter is looked up by reflection on TextView as a public
 * method taking a single int.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class HorizontalGravity extends GravityProperty
{
    /**
     * Name for the reflective setter lookup; it is decoded once in the static initializer, before
     * any instance exists.
     */
    private static final String methodName;

    // The method name is XOR-encoded with a repeating five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        methodName = new String(chars).intern();
    }

    HorizontalGravity() {
        super();
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // Integer.TYPE selects the primitive int overload; getMethod throws NoSuchMethodException
        // if TextView has no public method with that name and signature.
        return TextView.class.getMethod(HorizontalGravity.methodName, Integer.TYPE);
    }

    @Override
    public void setValue(final TextView textView, final Integer value) {
        GravityProperty.setGravityBits(textView, value, Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer getValue(final TextView textView) {
        // Example: gravity CENTER_HORIZONTAL|BOTTOM (0x51) masked with 0x07 yields 0x01,
        // CENTER_HORIZONTAL, with the vertical bits dropped.
        return textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

}
