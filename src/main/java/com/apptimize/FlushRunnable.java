package com.apptimize;

class FlushRunnable extends Settings2 {

    final ResultsManager parent;

    FlushRunnable (final ResultsManager parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.ensureInitialized();
        parent.flush();
    }
}
