package com.apptimize;

/**
 * The build constants that the Android build generates for the library (a release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
