/*
 * register adds one "title" binding that reads and writes a Toolbar's title reflectively through
 * its Title accessors, converting between String and CharSequence.
 */
package com.apptimize;

import android.widget.Toolbar;

/**
 * Title and subtitle of the action bar's Toolbar.
 */
class ActionBarBindings {

    static void register(PropertyBindingRegistry registry) {
        registry.bind(PropertyBinding.create("title", ValueTypes.TEXT, new StringCharSequenceConverter(), ReflectiveProperty.of(Toolbar.class, CharSequence.class, "Title")));
    }
}
