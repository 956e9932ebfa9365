/*
 * Registers one property binding that reads and writes an ExpandableListView's DividerHeight
 * through reflection, as an Integer-coded number.
 */
package com.apptimize;

import android.widget.ExpandableListView;

/**
 * The divider height of an ExpandableListView, in pixels.
 */
class ExpandableListBindings {

    static void register(PropertyBindingRegistry registry) {
        registry.bind(PropertyBinding.create("dividerHeight", ValueTypes.NUMBER, Codecs.of(Integer.class), ReflectiveProperty.of(ExpandableListView.class, int.class, "DividerHeight")));
    }
}
