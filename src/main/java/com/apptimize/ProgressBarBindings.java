/*
 * Registers a single numeric "progress" binding on ProgressBar, using setProgress/getProgress with
 * int values through the Integer codec.
 */
package com.apptimize;

import android.widget.ProgressBar;

/**
 * Progress and maximum of a ProgressBar.
 */
class ProgressBarBindings {

    static void register(PropertyBindingRegistry registry) {
        registry.bind(PropertyBinding.create("progress", ValueTypes.NUMBER, Codecs.of(Integer.class), ReflectiveProperty.of(ProgressBar.class, int.class, "Progress")));
    }
}
