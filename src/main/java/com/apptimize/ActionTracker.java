package com.apptimize;

import java.util.HashMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Stores attributes per event type and reports changes through a method binding.
 */
public class ActionTracker implements Receiver {
    private static final String[] strings;
    private static final String TAG;

    // Strings are XOR-encoded with a repeating five-value key.
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 81;
                        break;
                    default:
                        key = 67;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        TAG = ActionTracker.class.getSimpleName();
    }

    private VariableStore variableStore;
    private ApptimizeClient client;
    AttributeStore store = new AttributeStore();
    private Binding recorder;

    public ActionTracker(final EditableStorage storage, final ApptimizeClient client) {
        this.variableStore = new VariableStore(this, storage, client);
        this.client = client;
        this.variableStore.register(VariableStore.jsonObjectType, new ActionRecordHandler(this, "participation", EnumSet.of(EventType.PARTICIPATION)));
        this.variableStore.register(VariableStore.jsonObjectType, new ActionRecordHandler(this, "attributes", EnumSet.complementOf(EnumSet.of(EventType.PARTICIPATION))));
        try {
            this.recorder = new ObjectBindingBuilder(this).addMethod(ActionTracker.strings[3], ActionTracker.class.getDeclaredMethod("", EventType.class, Map.class)).addMethod(ActionTracker.strings[1], ActionTracker.class.getDeclaredMethod("", EventType.class)).bindTo(client.getBindingRegistry());
        }
        catch (NoSuchMethodException ex) {
            Log.error(ActionTracker.TAG, ActionTracker.strings[2], ex);
        }
        this.refresh();
    }

    @Override
    public void pause() {
        this.client.getBindingRegistry().commit();
        this.variableStore.saveWithDelay();
    }

    @Override
    public synchronized void refresh() {
        this.variableStore.load();
    }

    @Override
    public synchronized void flush() {
        this.client.getBindingRegistry().commit();
        this.recorder.publish(this.checksum());
    }

    @Override
    public long checksum() {
        return PayloadCodec.checksumOfMap(this.store.getAll());
    }

    /**
     * Stores the attributes for the given type and reports them when they changed.
     */
    protected synchronized boolean track(final EventType eventType, final Map<String, Object> map) {
        final HashMap<String, Object> attributes = new HashMap<String, Object>(map);
        final boolean changed = this.store.setAttributes(eventType, attributes);
        if (changed) {
            this.recorder.invoke(ActionTracker.strings[4], this.checksum(), eventType, attributes);
        }
        return changed;
    }

    protected synchronized void record(final EventType eventType) {
        this.store.clear(eventType);
        this.recorder.invoke(ActionTracker.strings[0], this.checksum(), eventType);
    }

    /**
     * Returns the attributes stored under the default type.
     *
     * @return A {@link Map} of attribute key value pairs.
     */
    protected synchronized Map<String, Object> getUserAttributes() {
        return this.store.getAttributes(EventType.USER);
    }

    /**
     * Returns the attributes stored under the override type.
     *
     * @return A {@link Map} of attribute key value pairs.
     */
    protected synchronized Map<String, Object> getOverrides() {
        return this.store.getAttributes(EventType.OVERRIDE);
    }

    /**
     * Returns all stored attributes.
     *
     * @return A {@link Map} of attribute key value pairs.
     */
    protected synchronized Map<String, Object> getAll() {
        return this.store.getAll();
    }

    /**
     * Returns the stored attributes that pass the given filter.
     *
     * @param entryFilter
     * @return A Map of the filtered attributes.
     */
    protected synchronized Map<String, Object> getFor(final EntryFilter entryFilter) {
        return this.store.getFiltered(entryFilter);
    }

    /**
     * Returns the attributes stored under the given type.
     *
     * @return A Map of attributes of the type specified.
     */
    protected synchronized Map<String, Object> getByType(final EventType eventType) {
        return this.store.getAttributes(eventType);
    }

    /**
     * Returns the value stored under the given type and name.
     *
     * @return the value for the given type and name
     */
    protected synchronized Object getValue(final EventType eventType, final String key) {
        return this.store.getValue(eventType, key);
    }
}
