/*
 * Something that can supply a ViewInfo describing a view when asked.
 */
package com.apptimize;

public interface ViewSource {
    ViewInfo getViewInfo();
}
