/*
 * Refreshes a bound receiver when the checksum in a message differs from this process's own, both
 * read from the parent task.
 */
package com.apptimize;

/**
 * Reloads a receiver whose checksum differs from the one another process saved.
 */
class ChecksumHandlerRunnable extends BaseRunnable {
    final ChecksumCheckRunnable parent;

    ChecksumHandlerRunnable(ChecksumCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Equal checksums mean the states already agree, so there is nothing to reload.
        if (parent.msgChecksum == parent.myChecksum) {
            return;
        }
        Binding binding = parent.owner.registry.getBinding(parent.name);
        // The name may have no binding in this process, in which case nothing happens.
        if (binding != null) {
            binding.getReceiver().refresh();
        }
    }
}
