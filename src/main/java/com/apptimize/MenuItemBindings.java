/*
 * Registers a text binding for the action-bar menu item view, which is found by class name at run
 * time; a platform without that class only logs and registers nothing.
 */
package com.apptimize;

/**
 * The title of a menu item shown in the action bar (the platform's ActionMenuItemView), when that class is present.
 */
class MenuItemBindings {
    private static final String TAG = MenuItemBindings.class.getSimpleName();
    private static final String MENU_ITEM_VIEW = "com.android.internal.view.menu.ActionMenuItemView";

    static void register(PropertyBindingRegistry registry) {
        Class<?> menuItemView;
        try {
            // The class is internal to the platform and can only be reached by name, so a missing
            // class ends registration here.
            menuItemView = Class.forName(MENU_ITEM_VIEW);
        } catch (ClassNotFoundException e) {
            Log.info(TAG, MENU_ITEM_VIEW + " not found; its properties are not registered");
            return;
        }
        // The binding writes through setTitle and reads back through getText, both typed as
        // CharSequence.
        registry.bind(PropertyBinding.create("title", ValueTypes.TEXT, new StringCharSequenceConverter(), ReflectiveProperty.create(menuItemView, CharSequence.class, "setTitle", "getText", null)));
    }
}
