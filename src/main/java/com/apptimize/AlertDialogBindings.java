/*
 * register looks up the platform's DialogTitle class by name. If the class loads, it binds "title"
 * through that class's setText and getText methods, converting between String and CharSequence.
 */
package com.apptimize;

/**
 * The title of an AlertDialog (the platform's DialogTitle view), when that class is present.
 */
class AlertDialogBindings {
    private static final String TAG = AlertDialogBindings.class.getSimpleName();
    private static final String DIALOG_TITLE = "com.android.internal.widget.DialogTitle";

    static void register(PropertyBindingRegistry registry) {
        Class<?> dialogTitle;
        try {
            // A missing class is logged at info level and no binding is added, so registration
            // goes on without failing.
            dialogTitle = Class.forName(DIALOG_TITLE);
        } catch (ClassNotFoundException e) {
            Log.info(TAG, DIALOG_TITLE + " not found; its properties are not registered");
            return;
        }
        registry.bind(PropertyBinding.create("title", ValueTypes.TEXT, new StringCharSequenceConverter(), ReflectiveProperty.create(dialogTitle, CharSequence.class, "setText", "getText", null)));
    }
}
