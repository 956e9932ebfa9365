/*
 * Reacts to a sync connection's lifecycle for one SyncManager. On open it sends a JSON greeting
 * with client details, the owner's user id and name, and the session state and settings. It then
 * sends a short second message, pushes variable values, replays the owner's queue and attaches
 * live updates to the transport. On close it marks the owner not ready, detaches live updates and
 * shuts down the dispatcher when one exists. Incoming messages go straight to the owner together
 * with its client, and all shared state lives in the owner.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SessionCallback implements EventSink {

    /**
     * Message keys and log texts, filled once by the static block before any instance code can
     * read them.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Strings are stored masked with a repeating five-value XOR key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so positions 2 and 7 use the same
            // key; interning lets repeated texts share one instance.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void onOpen() {
        JSONObject message = new JSONObject();
        // If any field fails to serialize, the method returns before sending anything, so a
        // partial greeting never goes out and the later steps are skipped.
        try {
            message.put(STRINGS[0], STRINGS[12]);
            message.put(STRINGS[9], ClientInfo.describe());
            message.put(STRINGS[3], STRINGS[8]);
            message.put(STRINGS[4], owner.userId);
            message.put(STRINGS[13], owner.userName);
            message.put(STRINGS[5], new SessionStateJson(this));
            message.put(STRINGS[2], new SessionSettingsJson(this));
        } catch (JSONException e) {
            Log.error(SyncManager.TAG, STRINGS[1], e);
            return;
        }
        Log.debug(SyncManager.TAG, STRINGS[7] + message.toString());
        // The greeting is sent before the follow-up message, the variable values and the queue
        // replay, in that order.
        owner.transport.send(message);

        JSONObject followUp = new JSONObject();
        try {
            followUp.put(STRINGS[10], STRINGS[6]);
        } catch (JSONException e) {
            Log.error(SyncManager.TAG, STRINGS[11], e);
            return;
        }
        owner.transport.send(followUp);
        owner.sendVariableValues();
        owner.replayQueue();
        LiveUpdates.attach(owner.transport);
    }

    @Override
    public void onClose() {
        Log.info(SyncManager.TAG, STRINGS[14]);

        owner.setReady(false);

        LiveUpdates.detach();

        // A dispatcher may be absent, so shutdown is called only when one was set.
        if (owner.dispatcher != null) {
            owner.dispatcher.shutdown();
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        owner.handleMessage(message, owner.client);
    }


    /**
     * The single SyncManager this callback serves; every handler takes its transport, user details
     * and helpers from it.
     */
    final SyncManager owner;
    SessionCallback(final SyncManager syncManager) {
        this.owner = syncManager;
    }

}
