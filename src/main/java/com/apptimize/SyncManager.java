/*
 * Keeps a single server session for the client and routes traffic both ways. It connects through
 * ServerConnection only while the manager is not closed, not offline and not paused, and it starts
 * paused and not ready. handleMessage reads a type field from each incoming JSON message and
 * passes the work to ExperimentManager, SessionManager, the optional MessageDispatcher or the
 * transport itself. Outgoing messages go out at once, or, through sendOrQueue, wait in a ten-slot
 * queue until a ready message arrives and replayQueue sends them. The ready, paused, offline and
 * closed flags are shared across threads and are read and written under this object's monitor.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Toggleable: isPaused reports the local pause flag, while isActive asks the transport
 * whether it is connected.
 */
public class SyncManager implements Toggleable {
    static final String TAG;

    // Encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    /**
     * False until the server sends the message type held at STRINGS[0]; while false, sendOrQueue
     * stores messages instead of sending them.
     */
    private boolean ready;
    final ServerConnection transport;
    /**
     * Starts true, so no connection is attempted until setPaused(false) is called.
     */
    private boolean paused;
    private boolean offline;
    /**
     * Once set by close(), nothing in this class clears it, so flush and flushNow never connect
     * again.
     */
    private boolean closed;
    final String userId;
    final String userName;

    ApptimizeClient client;
    final String sdkKey;
    private final SessionManager sessionManager;
    final ExperimentManager experimentManager;
    /**
     * Holds messages sent through sendOrQueue before the server is ready, with a capacity of ten
     * set in the constructor.
     */
    private final BoundedQueue<JSONObject> pendingQueue;
    /**
     * Can be null until setDispatcher is called; most handlers that need it log an error and
     * return in that case.
     */
    MessageDispatcher dispatcher;

    // While non-zero, handlers fall through to the following checks instead of returning
    public static int bailOutFlag;


    public SyncManager(String sdkKey, String userId, String userName, String serverUrl, WebSocketClientFactory wsClientFactory,
                       ExperimentManager experimentManager, SessionManager sessionManager, ApptimizeClient client,
                       boolean offline) {
        this.pendingQueue = new BoundedQueue<>(10);
        this.ready = false;
        this.paused = true;
        this.closed = false;
        this.sdkKey = sdkKey;
        this.userId = userId;
        this.userName = userName;
        // The transport gets a SessionCallback bound to this manager, so connection events lead
        // back into this object.
        this.transport = new ServerConnection(serverUrl, wsClientFactory, new SessionCallback(this), client);
        this.experimentManager = experimentManager;
        this.sessionManager = sessionManager;
        this.client = client;
        this.offline = offline;
        // Subscribes to experiment data changes through an adapter that holds a reference to this
        // manager.
        experimentManager.addDataListener(new EventListenerAdapter(this));
        // Each construction with a non-zero bailOutFlag flips the shared BaseRunnable.flowFlag, so
        // two such constructions cancel each other out.
        if(bailOutFlag != 0) {
            BaseRunnable.flowFlag = !BaseRunnable.flowFlag;
        }

    }

    /**
     * Public entry that runs the same three gate checks as flushNow; a call while closed, offline
     * or paused does nothing.
     */
    public synchronized void flush() {
        if(!this.closed) {
            if(this.offline) {
                return;
            }

            if(this.paused) {
                return;
            }

            this.transport.connect();
        }

    }

    synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    /**
     * Registers a listener on the lifecycle source that holds this manager, so events from that
     * source can reach it.
     */
    public void attach(LifecycleSource observable) {
        observable.addListener(new ChildListener(this));
    }

    public void setDispatcher(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public synchronized boolean isPaused() {
        return this.paused;
    }

    @Override
    public boolean isActive() {
        return this.transport.isConnected();
    }

    /**
     * Pausing disconnects at once, and resuming calls flushNow, which connects only if the manager
     * is also online and not closed; when bailOutFlag is non-zero, a pause still reaches flushNow,
     * which then returns because paused is true.
     */
    synchronized void setPaused(boolean pause) {
        this.paused = pause;
        if(pause) {
            this.disconnect();
            if(bailOutFlag == 0) {
                return;
            }
        }

        this.flushNow();
    }

    /**
     * Does nothing when the value is unchanged, so repeated calls neither disconnect nor
     * reconnect.
     */
    public synchronized void setOffline(boolean offline) {
        if(this.offline != offline) {
            this.offline = offline;
            if(this.offline) {
                this.disconnect();
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.flushNow();
        }

    }

    public synchronized void close() {
        this.closed = true;
        this.disconnect();
    }

    private void disconnect() {
        this.transport.disconnect();
    }

    /**
     * Called from setPaused and setOffline while they already hold this monitor; Java monitors are
     * reentrant, so the nested synchronized call does not block.
     */
    private synchronized void flushNow() {
        if(!this.closed) {
            if(this.offline) {
                return;
            }

            if(this.paused) {
                return;
            }

            this.transport.connect();
        }

    }

    /**
     * Not synchronized, and it runs on whatever thread the transport delivers on. Each branch
     * returns after its work while bailOutFlag is zero, and a type that matches no branch reaches
     * the final log and reconnect.
     */
    public void handleMessage(JSONObject message, ApptimizeClient client) {
        String type = message.optString(STRINGS[7]);
        if(type == null) {
            Log.warn(TAG, STRINGS[32]);
            this.transport.reconnect();
            if(bailOutFlag == 0) {
                return;
            }
        }

        // Clears experiment state first, then asks the dispatcher to refresh if one is set; with
        // no dispatcher, only the reset happens.
        if(type.equals(STRINGS[6])) {
            this.experimentManager.resetState();
            if(this.dispatcher == null) {
                return;
            }

            this.dispatcher.refresh();
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[33])) {
            this.logServerMessage(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        // rejectAction always throws, and nothing here catches the exception, so it reaches the
        // caller of handleMessage.
        if(type.equals(STRINGS[21])) {
            this.rejectAction(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[10])) {
            this.resetState();
            if(bailOutFlag == 0) {
                return;
            }
        }

        // This type is accepted and ignored: it returns before the unrecognized-type reconnect at
        // the end.
        if(type.equals(STRINGS[23])) {
            return;
        }

        if(type.equals(STRINGS[30])) {
            this.sessionManager.restart();
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[31])) {
            if(this.dispatcher == null) {
                Log.error(TAG, STRINGS[19]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.dispatcher.handleCommand(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[9])) {
            if(this.dispatcher == null) {
                Log.error(TAG, STRINGS[4]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.dispatcher.handleChange(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[5])) {
            if(this.dispatcher == null) {
                Log.error(TAG, STRINGS[2]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.dispatcher.handleEdit(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[26])) {
            if(this.dispatcher == null) {
                Log.error(TAG, STRINGS[24]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.dispatcher.handleLayout(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        // After the preview is applied, a refresh follows, so the dispatcher works from the
        // updated state.
        if(type.equals(STRINGS[25])) {
            if(this.dispatcher == null) {
                Log.error(TAG, STRINGS[16]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.dispatcher.handlePreview(message);
            this.dispatcher.refresh();
            if(bailOutFlag == 0) {
                return;
            }
        }

        // Readiness is set before replaying, so sendOrQueue calls made from here on send directly
        // instead of adding to the queue.
        if(type.equals(STRINGS[0])) {
            this.setReady(true);
            ReadyNotifier.notifyReady();
            this.replayQueue();
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[17])) {
            if(this.dispatcher == null) {
                Log.error(TAG, STRINGS[28]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            this.dispatcher.handleReload(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        // Parses the nested object into a definition, loads it into the experiment manager, and
        // then reports its alerts with an EvalContext built from the manager's current config,
        // attributes, flags, overrides and variants. A parse failure ends quietly with a debug
        // log, and so does a JSON failure while bailOutFlag is zero.
        if(type.equals(STRINGS[18])) {
            try {
                ExperimentDefinition definition = ExperimentDefinition.parse(message.getJSONObject(STRINGS[14]), client);
                this.experimentManager.loadExperiments(definition);
                this.sendExperiments(definition.getAlerts(), new EvalContext(this.experimentManager.getConfig(), this.experimentManager.getCachedAttributes(), this.experimentManager.getUserAttributes(), this.experimentManager.getFlags(), this.experimentManager.getOverrides(), this.experimentManager.getExperimentVariants(), Config.DEFAULT, -1));
                return;
            } catch (ConfigParseException e) {
                Log.debug(TAG, STRINGS[15], e);
                return;
            } catch (JSONException e) {
                Log.debug(TAG, STRINGS[11], e);
                if(bailOutFlag == 0) {
                    return;
                }
            }
        }

        if(type.equals(STRINGS[3])) {
            this.sendVariableKeys();
            if(bailOutFlag == 0) {
                return;
            }
        }

        if(type.equals(STRINGS[13])) {
            // A code of 8 closes the manager for good and logs a warning; the host is added to the
            // warning only when it differs from STRINGS[8], and in this case no reconnect is
            // attempted.
            if(message.optInt(STRINGS[27]) == 8) {
                this.close();
                String hostSuffix = "";
                if(!STRINGS[8].equals(this.transport.getHost())) {
                    hostSuffix = STRINGS[12] + this.transport.getHost();
                }

                Log.warn(TAG, STRINGS[1] + hostSuffix + STRINGS[29]);
                if(bailOutFlag == 0) {
                    return;
                }
            }

            // Any other code is logged and answered with a reconnect.
            Log.debug(TAG, STRINGS[20] + message);
            this.transport.reconnect();
            if(bailOutFlag == 0) {
                return;
            }
        }

        Log.debug(TAG, STRINGS[22] + message);
        this.transport.reconnect();
    }

    public boolean isConnected() {
        return this.transport.isConnected();
    }

    /**
     * Wraps the message as the payload of an envelope with a fixed type and sends it whatever the
     * ready state; if building the envelope fails, the message is logged and dropped.
     */
    public void send(JSONObject message) {
        JSONObject packed = new JSONObject();

        try {
            packed.put(STRINGS[52], STRINGS[50]);
            packed.put(STRINGS[53], message);
            this.transport.send(packed);
        } catch (JSONException e) {
            Log.error(TAG, STRINGS[51], e);
        }

    }

    public void sendOrQueue(JSONObject message) {
        if(this.isReady()) {
            this.send(message);
            if(bailOutFlag == 0) {
                return;
            }
        }

        this.pendingQueue.add(message);
    }

    /**
     * Sends each entry from getAll through send in the order returned; with bailOutFlag non-zero
     * it stops after the first message.
     */
    void replayQueue() {
        for(JSONObject message : this.pendingQueue.getAll()) {
            this.send(message);
            if(bailOutFlag != 0) {
                break;
            }
        }

    }

    /**
     * A message without the text field is logged as an error instead of throwing.
     */
    public void logServerMessage(JSONObject message) {
        try {
            String text = message.getString(STRINGS[56]);
            Log.info(TAG, STRINGS[54] + text);
        } catch (JSONException e) {
            Log.error(TAG, STRINGS[55], e);
        }

    }

    private void rejectAction(JSONObject message) {
        throw new UnsupportedOperationException(STRINGS[39]);
    }

    private void resetState() {
        this.experimentManager.resetState();
    }

    /**
     * Sends at once through send and never queues, unlike sendNotice and sendTiming, which go
     * through sendOrQueue.
     */
    public void sendEvent(String name, TrackingType trackingType, Map<String, Object> data) {
        try {
            JSONObject object = new JSONObject();
            object.put(STRINGS[45], STRINGS[40]);
            object.put(STRINGS[43], name);
            object.put(STRINGS[42], trackingType.getKey());
            object.put(STRINGS[44], new JSONObject(data));
            this.send(object);
        } catch (JSONException e) {
            Log.warn(TAG, STRINGS[41]);
        }

    }

    public void sendNotice(String message) {
        try {
            JSONObject object = new JSONObject();
            object.put(STRINGS[60], STRINGS[57]);
            object.put(STRINGS[58], message);
            this.sendOrQueue(object);
        } catch (JSONException e) {
            Log.warn(TAG, STRINGS[59]);
        }

    }

    /**
     * Also writes a debug trace after queuing or sending, but only if building the object
     * succeeded.
     */
    public void sendTiming(long testId) {
        try {
            JSONObject object = new JSONObject();
            object.put(STRINGS[35], STRINGS[36]);
            object.put(STRINGS[37], testId);
            this.sendOrQueue(object);
            DebugLog.log(STRINGS[34]);
        } catch (JSONException e) {
            Log.warn(TAG, STRINGS[38]);
        }

    }

    /**
     * Alerts without an experiment id are skipped while bailOutFlag is zero; an empty or fully
     * skipped list still sends an empty array.
     */
    public void sendExperiments(List<Alert> alerts, EvalContext context) {
        try {
            JSONObject object = new JSONObject();
            object.put(STRINGS[62], STRINGS[61]);
            JSONArray alertsObject = new JSONArray();

            for(Alert alert : alerts) {
                Long experimentId = alert.getExperimentId();
                if(experimentId == null && bailOutFlag == 0) {
                    continue;
                }

                alertsObject.put(new AlertJson(this, experimentId, alert, context));
                if(bailOutFlag != 0) {
                    break;
                }
            }

            object.put(STRINGS[64], alertsObject);
            this.send(object);
        } catch (JSONException e) {
            Log.warn(TAG, STRINGS[63]);
        }

    }

    /**
     * Goes straight to transport.send without the envelope that send adds, and it sends only the
     * attribute keys, not their values.
     */
    public void sendVariableKeys() {
        try {
            JSONObject object = new JSONObject();
            object.put(STRINGS[48], STRINGS[49]);
            JSONArray keyArray = new JSONArray();

            for(String key : this.experimentManager.getAttributesFor(EntryFilter.getDefault()).keySet()) {
                keyArray.put(key);
                if(bailOutFlag != 0) {
                    break;
                }
            }

            object.put(STRINGS[47], keyArray);
            this.transport.send(object);
        } catch (JSONException e) {
            Log.warn(TAG, STRINGS[46]);
        }

    }

    /**
     * Each registry value is a list of variables, and each variable is reported with its type and
     * its default value, not its current one; like sendVariableKeys, it bypasses the envelope.
     */
    public void sendVariableValues() {
        try {
            JSONObject object = new JSONObject();
            object.put(STRINGS[65], STRINGS[68]);
            JSONArray varArray = new JSONArray();
            Iterator iterator = VariableRegistry.getAll().values().iterator();

            while(iterator.hasNext()) {
                // Unchecked cast: the raw iterator yields Object, and each element is treated as a
                // List of ApptimizeVar.
                for(ApptimizeVar var : (List<ApptimizeVar>) iterator.next()) {
                    String type = VariableAccessor.getType(var);
                    Object value = VariableAccessor.getDefaultValue(var);
                    varArray.put(new VariableJson(this, var, type, value));
                    if(bailOutFlag != 0) {
                        break;
                    }
                }

                if(bailOutFlag != 0) {
                    break;
                }
            }

            object.put(STRINGS[67], varArray);
            this.transport.send(object);
        } catch (JSONException e) {
            Log.warn(TAG, STRINGS[66]);
        }
    }

    static {
        // Handlers and senders refer to entries by index, so the order of this array must stay
        // fixed.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded on its own, so decoded has the same length and index order as
        // encoded.
        String[] decoded = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }

        STRINGS = decoded;
        // TAG is assigned after STRINGS, and both are final, so each is set exactly once when the
        // class loads.
        TAG = SyncManager.class.getSimpleName();
    }

    // XORs each character with a key that cycles over five values
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for(int position = 0; position < chars.length; position++) {
            int key;
            switch(position % 5) {
            case 0:
                key = 8;
                break;
            case 1:
                key = 17;
                break;
            case 2:
                key = 58;
                break;
            case 3:
                key = 55;
                break;
            default:
                key = 21;
                break;
            }

            chars[position] = (char) (chars[position] ^ key);
        }

        return new String(chars).intern();
    }
}
