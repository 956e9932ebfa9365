/*
 * Wraps the shared database for one store name: each read session or write transaction opens a
 * fresh database session and scopes it to that name.
 */
package com.apptimize;

/**
 * A named key-value store kept in the SDK's database; stores of different names do not share keys.
 */
class EditableStorage {
    private final Database database;
    private final String name;

    EditableStorage(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    StorageSession openSession() {
        return database.openSession().read(name);
    }

    StorageTransaction openTransaction() {
        return database.openSession().write(name);
    }
}
