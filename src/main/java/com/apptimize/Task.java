/*
 * Contract for a unit of work that runs through execute, taking no arguments and returning no
 * result.
 */
package com.apptimize;

public interface Task {

    void execute();
}
