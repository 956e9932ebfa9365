/*
 * Wraps one SQLite transaction over two tables: a key-value table scoped by a storage name, and an
 * events table that queues results entries. The constructor starts the transaction, commit marks
 * it successful and end closes it, so writes are kept only when commit runs before end. readAll
 * records each parsed entry's row id in the Database's shared rowIds map. removeAll uses that map
 * to delete exactly those rows, so it only removes entries that came from a readAll.
 */
package com.apptimize;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction on the SDK's SQLite database, for reading and writing; it begins when it is created and ends
 * at {@link #end()}. Key-value reads and writes stay inside one storage name.
 */
class StorageTransaction implements StorageSession {
    private static final String TAG = StorageTransaction.class.getSimpleName();

    private final Database database;
    private final SQLiteDatabase db;
    private final String name;

    /**
     * The write flag only chooses the SQLiteDatabase begin method: exclusive for writes,
     * non-exclusive otherwise. Either way, the transaction stays open from here until end().
     */
    StorageTransaction(Database database, SQLiteDatabase db, String name, boolean write) {
        this.database = database;
        this.db = db;
        this.name = name;
        if (write) {
            db.beginTransaction();
        } else {
            db.beginTransactionNonExclusive();
        }
    }

    @Override
    public String read(String key) {
        // Selects by name and key together, so the same key under another storage name is never
        // seen; only the first matching row is used.
        Cursor cursor = db.query(Database.TABLE_VALUES, new String[]{Database.COLUMN_VALUE},
                Database.COLUMN_NAME + " = ? AND " + Database.COLUMN_KEY + " = ?", new String[]{name, key},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(Database.COLUMN_NAME, name);
        values.put(Database.COLUMN_KEY, key);
        values.put(Database.COLUMN_VALUE, value);
        // With CONFLICT_REPLACE, a row that clashes with a uniqueness constraint is replaced
        // instead of failing the insert.
        db.insertWithOnConflict(Database.TABLE_VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String key) {
        db.delete(Database.TABLE_VALUES, Database.COLUMN_NAME + " = ? AND " + Database.COLUMN_KEY + " = ?",
                new String[]{name, key});
    }

    /**
     * Removes the queued entries that {@link #readAll()} returned and that the server has accepted.
     */
    public void removeAll(List<JSONObject> sent) {
        for (JSONObject entry : sent) {
            // The entry is matched by the JSONObject instance that readAll recorded, and removing
            // it from rowIds keeps the map from growing; entries that were not read through
            // readAll are skipped.
            Long id = database.rowIds.remove(entry);
            if (id != null) {
                db.delete(Database.TABLE_EVENTS, Database.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    @Override
    public List<JSONObject> readAll() {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        Cursor cursor = db.query(Database.TABLE_EVENTS, new String[]{Database.COLUMN_ID, Database.COLUMN_BODY},
                null, null, null, null, Database.COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                try {
                    // A body that does not parse is logged and left in the table; it is never
                    // recorded in rowIds, so it is read again next time and removeAll does not
                    // delete it.
                    JSONObject entry = new JSONObject(cursor.getString(1));
                    database.rowIds.put(entry, id);
                    entries.add(entry);
                } catch (JSONException e) {
                    Log.error(TAG, "Skipping an unreadable results entry " + id, e);
                }
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    @Override
    public int count() {
        // queryNumEntries returns a long, and the cast to int is exact for counts up to
        // Integer.MAX_VALUE.
        return (int) DatabaseUtils.queryNumEntries(db, Database.TABLE_EVENTS);
    }

    public void addAll(List<BaseJsonPayload> payloads) {
        for (BaseJsonPayload payload : payloads) {
            try {
                ContentValues values = new ContentValues();
                // Each payload gets its own row; a payload that fails to serialize is logged and
                // skipped, while the rest are still inserted.
                values.put(Database.COLUMN_BODY, payload.toJson().toString());
                db.insert(Database.TABLE_EVENTS, null, values);
            } catch (JSONException e) {
                Log.error(TAG, "Could not write a results entry", e);
            }
        }
    }

    @Override
    public void commit() {
        // Only marks success: the changes are committed when end() runs, and without this call
        // end() rolls them back.
        db.setTransactionSuccessful();
    }

    @Override
    public void end() {
        db.endTransaction();
    }
}
