/*
 * Property value kinds.
 */
package com.apptimize;

/**
 * The kind of a property value, as the editor is told it in the property description.
 */
public enum ValueTypes {
    BOOLEAN,
    TEXT,
    NUMBER,
    COLOR,
    ENUM,
    DRAWABLE;

    String getName() {
        // Lowercases with the default locale, so DRAWABLE becomes "drawable".
        return name().toLowerCase();
    }
}
