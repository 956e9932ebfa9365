/*
 * Tags a state snapshot as produced in this process or received from another.
 */
package com.apptimize;

/**
 * Where a new state snapshot came from: computed (or loaded) in this process, or received from another process.
 */
enum ChangeOrigin {
    LOCAL,
    REMOTE
}
