/*
 * Registers the scrim colour of androidx DrawerLayout only when that class can be loaded; the
 * property is read from its field and written through its setter.
 */
package com.apptimize;

/**
 * The scrim colour of an androidx DrawerLayout, when the app has that class (it has no getter: the field is read).
 */
class DrawerLayoutBindings {
    private static final String TAG = DrawerLayoutBindings.class.getSimpleName();
    private static final String DRAWER_LAYOUT = "androidx.drawerlayout.widget.DrawerLayout";

    static void register(PropertyBindingRegistry registry) {
        Class<?> drawerLayout;
        try {
            // When the class is missing, the app runs without the binding and only an info message
            // is logged.
            drawerLayout = Class.forName(DRAWER_LAYOUT);
        } catch (ClassNotFoundException e) {
            Log.info(TAG, DRAWER_LAYOUT + " not found; its properties are not registered");
            return;
        }
        registry.bind(PropertyBinding.create("scrimColor", ValueTypes.COLOR, new IntColorConverter(), ReflectiveProperty.create(drawerLayout, int.class, "setScrimColor", "getScrimColor", "mScrimColor")));
    }
}
