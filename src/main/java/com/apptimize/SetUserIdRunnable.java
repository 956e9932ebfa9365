package com.apptimize;

class SetUserIdRunnable extends Settings2 {

    private static final String userIdLogText = "".intern();

    final ResultsManager parent;
    final String userId;

    SetUserIdRunnable(final ResultsManager parent, final String userId) {
        this.parent = parent;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (parent.owner.environment.getSettings().isEnabled()) {
            parent.ensureInitialized();
            parent.ensureClientAttributes(userId);
            if (!BaseJsonPayload.debug) {
                return;
            }
        }
        parent.owner.userStore.save(userIdLogText, userId);
    }
}
