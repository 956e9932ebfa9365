/*
 * Base for TextView gravity accessors, with one shared helper that replaces only the masked bits
 * of the current gravity.
 */
package com.apptimize;

import android.widget.TextView;

/**
 * Accessor for one axis of a TextView's gravity: only the bits under the axis mask are read and written.
 */
abstract class GravityProperty implements TypeAccessor<Integer, TextView> {

    static void setGravityBits(TextView textView, Integer value, int mask) {
        // Example: gravity 0x31, mask 0x07 and value 0x05 give (0x31 & ~0x07) | 0x05 = 0x35, so
        // bits outside the mask are kept.
        textView.setGravity((textView.getGravity() & ~mask) | (value & mask));
    }
}
