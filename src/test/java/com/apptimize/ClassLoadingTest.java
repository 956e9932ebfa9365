/*
 * Loads and initialises every compiled class in the package by name and collects each failure as
 * the class name plus its throwable. One failing static initializer is listed alongside the others
 * instead of ending the run. Comparing with an empty list prints all failures at once.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class of the SDK initialises, with its hidden strings left empty. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {
    @Test
    public void everyClassInitialises() throws Exception {
        // Reads class files from the build output directory relative to the working directory;
        // nested classes appear as their own files and are loaded too.
        File[] files = new File("target/classes/com/apptimize").listFiles();
        List<String> failures = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".class")) {
                continue;
            }
            String className = "com.apptimize." + name.substring(0, name.length() - ".class".length());
            try {
                // true runs each class's static initializer, not just loading the class.
                Class.forName(className, true, getClass().getClassLoader());
            } catch (Throwable t) {
                failures.add(className + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failures);
    }
}
