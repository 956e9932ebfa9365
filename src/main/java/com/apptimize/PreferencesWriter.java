/*
 * Callback that writes into SharedPreferences through the editor it is given.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferencesWriter {
    void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor);
}
