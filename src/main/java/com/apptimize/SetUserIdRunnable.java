/*
 * Stores a user ID: with settings enabled it goes to the initialized ResultsManager, and with
 * settings disabled it is saved to the owner's database under a fixed key.
 */
package com.apptimize;

class SetUserIdRunnable extends BaseRunnable {

    static final String USER_ID_KEY = "".intern();

    final ResultsManager parent;
    final String userId;

    SetUserIdRunnable(final ResultsManager parent, final String userId) {
        this.parent = parent;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (parent.owner.client.getSettings().isEnabled()) {
            parent.ensureInitialized();
            parent.setUserId(userId);
            // In debug mode the enabled path also continues to the database save.
            if (!BaseJsonPayload.debug) {
                return;
            }
        }
        parent.owner.database.save(USER_ID_KEY, userId);
    }
}
