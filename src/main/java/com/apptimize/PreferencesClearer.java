/*
 * PreferencesWriter that clears every entry through the given editor; apply does not read the
 * stored store field.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferencesWriter {

  final PreferenceStore store;
  PreferencesClearer(PreferenceStore store) {
    this.store = store;
  }

  @Override
  public void apply(SharedPreferences prefs, SharedPreferences.Editor prefEditor) {
    // This only marks the editor for clearing; it takes effect when the caller applies or commits.
    prefEditor.clear();
  }
}
