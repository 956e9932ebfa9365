package com.apptimize;

/**
 * Exposes the pause state of a component.
 */
public interface Toggleable {
    /**
     * @return true when component is paused, false otherwise
     */
    boolean isPaused();

    /**
     * @return true when component is active, false otherwise
     */
    boolean isActive();
}
