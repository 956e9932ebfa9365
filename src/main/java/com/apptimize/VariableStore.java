/*
 * Keeps a registry of variables and moves their values between memory and persistent storage.
 * register adds an entry pairing a variable with the adapter that decodes its stored text. load
 * reads every variable's stored string in one storage session and then decodes and applies each
 * value; persist takes pending values under the shared lock, writes or removes them in one
 * transaction and then flushes the lock object. scheduleSave and saveWithDelay hand deferred
 * saving to a runner built around a persist task, and remove deletes a single id directly. Disk
 * access is wrapped in StrictMode overrides that are always restored.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariableStore
{
    /**
     * Used both as the monitor guarding the read of pending values in persist and as the object
     * flushed after a successful commit.
     */
    private final Receiver lock;
    private final EditableStorage storageProvider;
    private final ScheduledRunner scheduler;
    ApptimizeClient sdk;
    /**
     * Entries in registration order; load and persist walk them in this order.
     */
    private List<VariableEntry<?>> variables = new ArrayList<VariableEntry<?>>();

    /**
     * Shared adapters for decoding stored text into JSON objects, JSON arrays and longs.
     */
    public static TypeAdapter<JSONObject> jsonObjectType = new JsonObjectAdapter();
    public static TypeAdapter<JSONArray> jsonArrayType = new JsonArrayAdapter();
    public static TypeAdapter<Long> longType = new LongParser();

    /**
     * Checked only by load and persist; remove and scheduleSave ignore it.
     */
    private boolean disabled = false;

    private final String logTag = VariableStore.class.getSimpleName();
    /**
     * Log message prefixes; the variable id is appended to each when logging.
     */
    private static final String[] logMessages;

    static {
        // Each entry is decoded with a five-value repeating XOR key; the while loop leaves empty
        // entries untouched.
        String[] encoded = new String[] { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int pos = 0;
            // each character is xor-ed with a key that repeats every five characters
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 114;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[slot] = new String(chars).intern();
        }
        logMessages = decoded;
    }

    public VariableStore(Receiver lock, EditableStorage storageProvider, ApptimizeClient sdk)
    {
        this.lock = lock;
        this.storageProvider = storageProvider;
        this.sdk = sdk;
        // The runner is created once here and reused by every scheduleSave call.
        scheduler = sdk.getSchedulerFactory().create(new VariableStorePersistTask(this));
    }

    public <T> void register(TypeAdapter<T> adapter, Variable<T> variable)
    {
        // Entries are appended without checking for an existing id, so registering the same
        // variable twice gives two entries.
        VariableEntry<T> entry = new VariableEntry<T>();
        entry.adapter = adapter;
        entry.variable = variable;

        variables.add(entry);
    }

    /**
     * Attempts to read & deserialize all variables from storage
     */
    public void load()
    {
        boolean flag = BaseRunnable.enabled;
        // A disabled store leaves every variable at its current value.
        if (disabled)
        {
            return;
        }

        // read the variables from persistent storage first (disk) before we start deserializing

        // anything put into this map is of type <variable_id, json_encoded_value>
        HashMap<String, String> encodedVariables = new HashMap<String, String>();

        // Permits disk access on this thread for the storage work only; the outer finally restores
        // the previous policy even if reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            // All reads share one session, which is committed and then always ended in the inner
            // finally.
            StorageSession session = storageProvider.openSession();
            try
            {
                for (VariableEntry<?> entry : variables)
                {
                    String encodedValue = session.read(
                            entry.variable.getId());

                    // A missing stored value is kept as null in the map, which HashMap allows.
                    encodedVariables.put(entry.variable.getId(), encodedValue);
                    if (flag)
                    {
                        break;
                    }
                }
                session.commit();
            }
            finally
            {
                session.end();
            }
        }
        finally
        {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // Decoding runs after the session has ended and the thread policy is restored, so setValue
        // code runs outside the disk-access window.
        for (VariableEntry<?> entry : variables)
        {
            applyValue(encodedVariables.get(entry.variable.getId()), entry);
            if (flag)
            {
                break;
            }
        }
    }

    private <T> void applyValue(String encodedVariable, VariableEntry<T> entry)
    {
        try
        {
            // A null stored value is passed to setValue as null, so a variable with nothing stored
            // is reset rather than skipped.
            T decodedVariable = encodedVariable == null ? null : entry.adapter.decode(encodedVariable);

            entry.variable.setValue(decodedVariable);
        }
        catch (JSONException e)
        {
            // A decoding or setValue failure is logged and the loop in load moves on, so one bad
            // value does not stop the others from loading.
            Log.error(logTag, VariableStore.logMessages[1] + entry.variable.getId(), e);
        }
        catch (NumberFormatException e)
        {
            // Raised, for example, by the long adapter when the stored text is not a number; the
            // variable's setValue is not reached.
            Log.error(logTag, VariableStore.logMessages[2] + entry.variable.getId(), e);
        }
    }

    /**
     * The actual serializing and writing to disk operation.
     */
    /* package */ final void persist()
    {
        boolean flag = BaseRunnable.enabled;
        // Nothing is written when the store is disabled or the settings turn storage off.
        if (disabled || !sdk.getSettings().isStorageEnabled())
        {
            return;
        }
        // persist data to disk
        // - note that storage is keyed on the variable id, with a string value
        Map<String, String> valuesToSave = new HashMap<String, String>();

        // read all pending variable data
        synchronized (lock)
        {
            // Pending values are gathered under the lock, but disk writes happen after it is
            // released, so the lock is not held during I/O.
            for (VariableEntry entry : variables)
            {
                // A null value in valuesToSave means the id is removed from storage.
                if (entry.variable.isPendingDelete())
                {
                    // variable pending delete skip it and mark it as needed delete!
                    valuesToSave.put(entry.variable.getId(), null);
                    if (!flag)
                    {
                        continue;
                    }
                }

                try
                {
                    // read the current pending variable
                    Object encodedObject = entry.variable.getPendingValue();
                    // A variable with no pending value is also removed from storage rather than
                    // stored as text.
                    if (encodedObject == null)
                    {
                        valuesToSave.put(entry.variable.getId(), null);
                        if (flag)
                        {
                            valuesToSave.put(entry.variable.getId(), encodedObject.toString());
                        }
                    }
                    else
                    {
                        // yes, variable exists, create a string from that value
                        // (encode the variable)
                        String encodedString = encodedObject.toString();

                        // The stored text is the pending object's toString, which the matching
                        // adapter must be able to decode in load.
                        valuesToSave.put(entry.variable.getId(), encodedString);
                    }
                }
                catch (JSONException e)
                {
                    // On failure the id is left out of valuesToSave, so its stored value stays as
                    // it was, and an ErrorReporter is posted to the error-reporting queue.
                    Log.error(logTag, VariableStore.logMessages[0] + entry.variable.getId(), e);
                    sdk.getDispatcher().post(DispatchQueue.ERROR_REPORTING, new ErrorReporter(this, entry, e));
                }
                if (flag)
                {
                    break;
                }
            }
        }

        // persist to disk
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            // All puts and removals go into one transaction, committed together and always ended
            // in the finally.
            StorageTransaction transaction = storageProvider.openTransaction();
            try
            {
                for (Map.Entry<String, String> entry : valuesToSave.entrySet())
                {
                    if (entry.getValue() != null)
                    {
                        transaction.put(entry.getKey(), entry.getValue());
                        if (flag)
                        {
                            transaction.remove(entry.getKey());
                        }
                    }
                    else
                    {
                        // Null entries collected above become removals here.
                        transaction.remove(entry.getKey());
                    }
                    if (flag)
                    {
                        break;
                    }
                }

                transaction.commit();
                // Called only after the commit succeeds; if writing throws, the flush is skipped.
                lock.flush();
            }
            finally
            {
                transaction.end();
            }
        }
        finally
        {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Removes a variable from the persistent cache.
     */
    public void remove(String variableId)
    {
        // persist to disk
        if (sdk.getSettings().isStorageEnabled())
        {
            // Removes the id at once in its own transaction, independent of the registry and of
            // the disabled flag.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try
            {
                StorageTransaction transaction = storageProvider.openTransaction();
                try
                {
                    transaction.remove(variableId);
                    transaction.commit();
                }
                finally
                {
                    transaction.end();
                }
            }
            finally
            {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    public void scheduleSave(long delay)
    {
        // When storage is turned off no save is scheduled at all.
        if (sdk.getSettings().isStorageEnabled())
        {
            // How repeated requests combine is up to the runner created in the constructor.
            scheduler.requestDelay(delay);
        }
    }

    public void saveWithDelay()
    {
        // Uses a fixed delay of 2000 in the units requestDelay expects.
        scheduleSave(2000L);
    }

    public void disable()
    {
        // One-way: nothing in the store sets the flag back to false.
        disabled = true;
    }

    /**
     * A value that the store loads from and saves to storage under its id.
     */
    interface Variable<T>
    {
        /**
         * The id is the storage key for both reading and writing.
         */
        String getId();

        /**
         * Called by load with the decoded value, or null when nothing is stored.
         */
        void setValue(T value) throws JSONException;

        /**
         * When true, persist removes the id from storage without reading the pending value.
         */
        boolean isPendingDelete();

        /**
         * @return the value to store, encoded (its toString() is stored), or null to remove it
         */
        Object getPendingValue() throws JSONException;
    }
}// end of class VariableStore
