/*
 * Read side of a storage transaction, implemented by StorageTransaction. commit only marks
 * success, and end must always follow to finish the transaction either way.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A transaction for reading the SDK's storage: the key-value entries of one storage name, and the results queue.
 * Callers read, call {@link #commit()} when all went well, and always {@link #end()}.
 */
interface StorageSession {

    /**
     * @return the value stored under the key, or null.
     */
    String read(String key);

    /**
     * @return every queued results entry, oldest first.
     */
    List<JSONObject> readAll();

    int count();

    void commit();

    void end();
}
