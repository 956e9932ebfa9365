/*
 * Opens the database once, with warmingUp set to true while the opening is in progress.
 */
package com.apptimize;

class DatabaseWarmUpTask extends BaseRunnable {
    final Database database;

    DatabaseWarmUpTask(Database helper) {
        this.database = helper;
    }

    @Override
    public void run() {
        this.database.warmingUp = true;
        this.database.getWritableDatabase();
        this.database.warmingUp = false;
    }
}
