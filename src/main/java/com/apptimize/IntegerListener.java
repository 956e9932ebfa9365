/*
 * Callback that receives an item together with the int position it was produced for.
 */
package com.apptimize;

/**
 * Told the position (int) that an adapter's item factory method returned an object for.
 */
interface IntegerListener {
    void onValue(Object item, int position);
}
