/*
 * Runs a whitelist update on a ResultsManager as a task, calling ensureInitialized on the manager
 * before the set is applied.
 */
package com.apptimize;

import java.util.Set;

class ApplyWhitelistRunnable extends BaseRunnable {

    final ResultsManager parent;
    final Set whitelist;

    ApplyWhitelistRunnable(final ResultsManager parent, final Set whitelist) {
        this.parent = parent;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        parent.ensureInitialized();
        parent.applyWhitelist(whitelist);
    }
}
