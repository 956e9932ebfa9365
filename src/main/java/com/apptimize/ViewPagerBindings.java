/*
 * Registers a numeric currentItem property on the androidx ViewPager through reflection, so the
 * class is only used when the app includes it.
 */
package com.apptimize;

/**
 * The current page of an androidx ViewPager, when the app has that class.
 */
class ViewPagerBindings {
    private static final String TAG = ViewPagerBindings.class.getSimpleName();
    private static final String VIEW_PAGER = "androidx.viewpager.widget.ViewPager";

    static void register(PropertyBindingRegistry registry) {
        Class<?> viewPager;
        // Class.forName looks the class up by name at run time; without the library the catch logs
        // it and nothing is registered.
        try {
            viewPager = Class.forName(VIEW_PAGER);
        } catch (ClassNotFoundException e) {
            Log.info(TAG, VIEW_PAGER + " not found; its properties are not registered");
            return;
        }
        // Writes go through setCurrentItem with an int parameter and reads through getCurrentItem,
        // with values encoded as Integer.
        registry.bind(PropertyBinding.create("currentItem", ValueTypes.NUMBER, Codecs.of(Integer.class), ReflectiveProperty.create(viewPager, int.class, "setCurrentItem", "getCurrentItem", null)));
    }
}
