/*
 * Holds one static, mutable flag that is shared across the process without synchronisation.
 */
package com.apptimize;

/**
 * Control-flow switch read by the node tasks; stays false.
 */
final class NodeFlags {
    static boolean enabled;

    private NodeFlags() {
    }
}
