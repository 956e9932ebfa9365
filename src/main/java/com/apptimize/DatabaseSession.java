/*
 * Opens storage transactions on the SDK database for the results store or a named store.
 */
package com.apptimize;

import android.database.sqlite.SQLiteException;

/**
 * Starts transactions on the SDK's database. When the database cannot be opened, reads find nothing;
 * writes fail with the error.
 */
class DatabaseSession {
    private static final String TAG = DatabaseSession.class.getSimpleName();

    private final Database database;

    DatabaseSession(Database database) {
        this.database = database;
    }

    /**
     * Starts a transaction for reading the results queue.
     */
    StorageSession readResults() {
        return read(Database.RESULTS);
    }

    /**
     * Starts a transaction for writing the results queue.
     */
    StorageTransaction writeResults() {
        return write(Database.RESULTS);
    }

    StorageSession read(String name) {
        try {
            // A read also opens the writable database, and is told apart from a write only by its
            // false flag.
            return new StorageTransaction(database, database.getWritableDatabase(), name, false);
        } catch (SQLiteException e) {
            Log.error(TAG, "Could not open the database", e);
            // The error is logged, and the read goes on against an empty session, so that readers
            // need not handle a failed open.
            return new EmptyCallbacks(this);
        }
    }

    StorageTransaction write(String name) {
        // A SQLiteException is not caught here, so the caller of write must handle a failed open.
        return new StorageTransaction(database, database.getWritableDatabase(), name, true);
    }
}
