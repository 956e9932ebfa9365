/*
 * Static helpers; the class is never instantiated.
 */
package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers.
 */
final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    /** the file's text (UTF-8, trimmed), or null when it is missing or cannot be read */
    static String readFile(File file) {
        // Directories and missing paths both fail isFile, so neither is opened.
        if (!file.isFile()) {
            return null;
        }
        try {
            // Trimming drops surrounding whitespace, such as the trailing newline that many text
            // files end with.
            return new String(PayloadCodec.readStream(new FileInputStream(file)), "UTF-8").trim();
        } catch (IOException e) {
            Log.warn(TAG, "Could not read " + file, e);
            return null;
        }
    }
}
