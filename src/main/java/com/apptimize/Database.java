/*
 * Manages the SDK's SQLite file, which has two tables: the queue of results entries in insertion
 * order, and key-value pairs grouped by store name.
 */
package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The SDK's SQLite database: the queue of results entries waiting for upload, and named key-value stores.
 */
class Database extends SQLiteOpenHelper {
    static final String NAME = "sdk_storage.db";
    static final int VERSION = 1;
    static final String TABLE_EVENTS = "events";
    static final String TABLE_VALUES = "kv";
    static final String COLUMN_ID = "id";
    static final String COLUMN_BODY = "body";
    static final String COLUMN_NAME = "store";
    static final String COLUMN_KEY = "k";
    static final String COLUMN_VALUE = "v";
    // the key-value store of the results queue
    static final String RESULTS = "results";

    // the row of each queued entry handed out by a read, until the entry is removed after its upload
    final Map<JSONObject, Long> rowIds = Collections.synchronizedMap(new WeakHashMap<JSONObject, Long>());

    // true while the warm-up task opens the database
    volatile boolean warmingUp;

    Database(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each queued entry an increasing id that is never reused.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_BODY + " TEXT NOT NULL)");
        // The composite primary key on store and key allows each key at most once per store.
        db.execSQL("CREATE TABLE " + TABLE_VALUES + " (" + COLUMN_NAME + " TEXT NOT NULL, " + COLUMN_KEY
                + " TEXT NOT NULL, " + COLUMN_VALUE + " TEXT, PRIMARY KEY (" + COLUMN_NAME + ", " + COLUMN_KEY + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database ahead of its first use.
     */
    void initialize() {
        // The warm-up runs synchronously on the calling thread, so call initialize off the main
        // thread if opening may be slow.
        new DatabaseWarmUpTask(this).run();
    }

    DatabaseSession openSession() {
        return new DatabaseSession(this);
    }

    /**
     * Stores a value of the results queue's own key-value store.
     */
    void save(String key, String value) {
        // The transaction is ended in the finally block even when put or commit throws; a value is
        // stored only when commit was reached.
        StorageTransaction transaction = openSession().writeResults();
        try {
            transaction.put(key, value);
            transaction.commit();
        } finally {
            transaction.end();
        }
    }
}
