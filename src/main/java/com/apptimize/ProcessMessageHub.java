/*
 * Coordinates value updates between an app's processes over Android Messengers. Client processes
 * register with their pid and a reply Messenger. The hub acknowledges them and replays cached
 * update bundles. Later it fans out broadcasts, pause notices and value-change notices, and drops
 * pids that are absent from the running process list. Updates that come from other processes are
 * applied to their Binding and can be posted to the EventHub. Per-key pid sets, cleared in
 * onValueChanged, keep a value change from being sent back to the process that alone reported it.
 * The message codes used are: 1 value change, 2 update, 3 activate reply, 4 registration ack and 5
 * pause.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProcessMessageHub extends BaseMessageHandler {

    static final String[] STRINGS;

    static {
        // Decode the string table by XOR with a repeating five-value key.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        int[] key = {64, 84, 20, 23, 11};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    final static String TAG = ProcessMessageHub.class.getSimpleName();

    private final EventHub dispatcher;

    private final BindingRegistry registry;
    private final Context context;
    private final int myPid;

    private Set<Integer> registeredPids = new HashSet<>();
    private Map<Integer, Messenger> clientMessengers = new HashMap<>();
    /**
     * Holds the latest broadcast Bundle for each cache key; these are replayed to newly registered
     * clients.
     */
    private Map<String, Bundle> cachedBundles = new HashMap<>();
    private Messenger messenger = null;
    private MessageSourceFactory messageSource;
    private boolean paused = false;

    /**
     * Pids seen in updates for each code block key since that key's last onValueChanged, which
     * clears the set.
     */
    private Map<String, Set<Integer>> pidsByKey = new HashMap<>();

    private int activeClient = 0;


    public ProcessMessageHub(BindingRegistry registry, Context context, EventHub dispatcher) {
        this.registry = registry;
        this.context = context;
        this.dispatcher = dispatcher;
        this.myPid = Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        // Created on first use, with the looper from MessageSourceFactory; later calls return the
        // same Messenger.
        if (messenger == null) {
            messageSource = MessageSourceFactory.getInstance();
            messenger = new Messenger(new MessageCallback(this, messageSource.getLooper()));
        }

        return messenger;
    }

    private Set<Integer> getPidSet(String codeBlockKey) {
        // Creates and stores an empty set on the first lookup, so callers never get null and the
        // key stays in the map afterwards.
        if (!pidsByKey.containsKey(codeBlockKey)) {
            pidsByKey.put(codeBlockKey, new HashSet<Integer>());
        }

        return pidsByKey.get(codeBlockKey);
    }

    private void sendWithRetry(Messenger sendTo, Message msg) {
        int flag = BindingRegistry.flowFlag;
        boolean retry = true;
        int retryCount = 0;

        // Makes at most three send attempts. Only a TransactionTooLargeException leads to another
        // attempt, after a 30 ms pause. Any other RemoteException is logged and ends the loop.
        while (retry && retryCount < 3) {
            retry = false;

            try {
                sendTo.send(msg);
            } catch (RemoteException e) {
                boolean failed = true;
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                        failed = false;
                    } catch (InterruptedException e2) {
                        failed = flag != 0;
                    }
                }
                if (failed) {
                    Log.error(TAG, STRINGS[7], e);
                }
            }
            retryCount++;
            if (flag != 0) {
                break;
            }
        }
    }

    public void registerClient(Message msg) {
        int flag = BindingRegistry.flowFlag;
        int pid = msg.getData().getInt(STRINGS[0]);
        registeredPids.add(pid);
        // A pid that registers again keeps a single set entry and has its Messenger replaced.
        clientMessengers.put(pid, msg.replyTo);

        Message regResp = Message.obtain();
        regResp.what = 4;
        sendWithRetry(msg.replyTo, regResp);

        // If adding client mid-pause, immediately stop them too.
        if (paused) {
            Message pauseResp = Message.obtain();
            pauseResp.what = 5;
            sendWithRetry(msg.replyTo, pauseResp);
            // A client that joins while the hub is paused gets the pause notice and receives no
            // cached updates.
            if (flag == 0) {
                return;
            }
        }

        // Send every cached update to the new client.
        // Each update message needs its own copy to send!
        for (Map.Entry<String, Bundle> bundleEntry : cachedBundles.entrySet()) {
            Message tmp = Message.obtain();
            tmp.what = 2;
            tmp.setData(bundleEntry.getValue());
            sendWithRetry(msg.replyTo, tmp);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void handleUpdate(Message msg) {
        Bundle data = msg.getData();
        String codeBlockKey = data.getString(STRINGS[9]);
        String methodName = data.getString(STRINGS[8]);
        long oldValue = data.getLong(STRINGS[12]);
        Object[] params = (Object[]) data.getSerializable(STRINGS[11]);

        Binding binding = registry.getBinding(codeBlockKey);
        int originalPid = data.getInt(STRINGS[13]);

        // Keep track of remote message duplicates.
        getPidSet(codeBlockKey).add(originalPid);

        // Skip messages from ourselves.
        if (originalPid != this.myPid) {
            // The call is applied only for updates from another process; newValue is the value the
            // binding reports afterwards.
            long newValue = binding.applyCall(methodName, params);

            // Example: the set is empty and pid 200 sends, so the set becomes {200} with size 1.
            // If the value changed, the update is dispatched and myPid is added. A second update
            // for the key before the next clear then sees size 2 and is applied without dispatch.
            if (getPidSet(codeBlockKey).size() == 1) {
                if (oldValue != newValue) {
                    getPidSet(codeBlockKey).add(this.myPid);

                    // Log the change in value and dispatch it.
                    Log.info(TAG, String.format(STRINGS[10], methodName, codeBlockKey, Arrays.toString(params), oldValue, newValue));
                    this.dispatcher.post(DiagnosticType.NEW_VARIANTS,
                                        new ValueChangeTask(this, codeBlockKey, methodName, params, oldValue, newValue));
                }
            }
        }

        // Runs for every update, including updates from this process.
        binding.getReceiver().pause();
    }

    @Override
    public void cacheAndBroadcast(Message msg) {
        int flag = BindingRegistry.flowFlag;
        Message tmp = Message.obtain(msg);
        tmp.what = 2;

        // Pruning happens before the fan-out, so pids of ended processes are not messaged.
        pruneDeadClients();

        for (Map.Entry<Integer, Messenger> clientEntry : clientMessengers.entrySet()) {
            sendWithRetry(clientEntry.getValue(), tmp);
            if (flag != 0) {
                break;
            }
        }

        // Cache the value so that it can be sent to new processes.
        Bundle data = msg.getData();
        String codeBlockKey = data.getString(STRINGS[1]);
        // The cache key is the other field's string followed by the code block key; for example,
        // "a" and "k" give "ak". A later broadcast with the same pair replaces the earlier Bundle.
        String cacheKey = data.getString(STRINGS[2]) + "" +
                codeBlockKey;
        cachedBundles.put(cacheKey, data);
    }

    final void handleActivate(Message msg) {
        Message reply = Message.obtain();
        reply.what = 3;
        // arg1 stays 0, meaning refused, unless the slot is free or already held by the same arg1.
        // Example: with activeClient 7, a request with arg1 9 is refused and one with arg1 7 is
        // granted.
        reply.arg1 = 0;

        // Mark this client as active.
        if (activeClient == msg.arg1 || activeClient == 0) {
            activeClient = msg.arg1;
            reply.arg1 = 1;
        }

        sendWithRetry(msg.replyTo, reply);
    }

    /**
     * Only the current holder can free the slot; other arg1 values are ignored.
     */
    final void handleDeactivate(Message msg) {
        // Release the active slot held by this client.
        if (activeClient == msg.arg1) {
            activeClient = 0;
        }
    }

    final void broadcastPause() {
        int flag = BindingRegistry.flowFlag;
        // Tell every client once that the app was paused.
        if (!paused) {
            // Set before sending, so repeated calls send nothing more and clients that register
            // later get the pause notice.
            paused = true;
            Message resp = Message.obtain();
            resp.what = 5;

            for (Map.Entry<Integer, Messenger> clientEntry : clientMessengers.entrySet()) {
                sendWithRetry(clientEntry.getValue(), resp);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    private void pruneDeadClients() {
        int flag = BindingRegistry.flowFlag;
        ActivityManager am = (ActivityManager) context.getSystemService(STRINGS[4]);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        if (processes == null) {
            Log.info(TAG, STRINGS[3]);
            return;
        }

        Set<Integer> currentProcesses = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            currentProcesses.add(process.pid);
            if (flag != 0) {
                break;
            }
        }

        // We can freely remove from a collection as long as we do it this way.
        Iterator<Integer> iterator = registeredPids.iterator();
        while (iterator.hasNext()) {
            Integer registeredPid = iterator.next();
            if (!currentProcesses.contains(registeredPid)) {
                // clientMessengers loses the same pid, so the two collections stay in step.
                iterator.remove();
                clientMessengers.remove(registeredPid);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    private boolean isSoleSubscriber(int pid, String codeBlockKey) {
        // True only when the key's set is exactly {pid}, that is, when that process is the sole
        // recorded sender for the key.
        return getPidSet(codeBlockKey).size() == 1
                && getPidSet(codeBlockKey).contains(pid);
    }

    @Override
    public void onValueChanged(String codeBlockKey, long newId) {
        int flag = BindingRegistry.flowFlag;
        pruneDeadClients();

        Bundle data = new Bundle();
        data.putString(STRINGS[5], codeBlockKey);
        data.putLong(STRINGS[6], newId);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);

        // Skips this process and any process that alone sent updates for the key. Example: with
        // the set {200}, client 200 is skipped and client 300 is notified.
        for (Map.Entry<Integer, Messenger> clientEntry : this.clientMessengers.entrySet()) {
            // Don't notify self, or the sole message subscribers.
            if ((clientEntry.getKey().equals(this.myPid) && flag == 0)
                    || (isSoleSubscriber(clientEntry.getKey(), codeBlockKey) && flag == 0)) {
                continue;
            }

            sendWithRetry(clientEntry.getValue(), msg);
            if (flag != 0) {
                break;
            }
        }

        // Cleared after notifying, so the next round of updates for this key starts with an empty
        // set.
        getPidSet(codeBlockKey).clear();
    }
}
