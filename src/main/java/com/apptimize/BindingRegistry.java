/*
 * Owns the named bindings and the queue of outgoing messages to the message hub. start creates a
 * ProcessMessageHub, queues a registration message carrying this pid and a reply messenger, and
 * commits it. send queues two update messages per call and schedules a commit on TaskDispatcher.
 * commit drains the queue under the lock and sends outside it. shutdown flushes the queue, then
 * goes back to a NoOp hub with no messenger, so later sends are dropped.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bindings of this process by name, and their link to the message hub. Until {@link #start} runs, the hub is
 * a {@link NoOpMessageHandler}: the process is alone and nothing is sent. Calls are queued and sent on
 * {@link #commit} (which also runs soon after each call).
 */
class BindingRegistry implements Runnable {
    private static final String TAG = BindingRegistry.class.getSimpleName();

    static int flowFlag;
    static int level;

    private final EventHub eventHub;
    private final Map<String, Binding> bindings = new HashMap<String, Binding>();
    private final List<Message> outgoing = new ArrayList<Message>();
    /**
     * A NoOp handler stands in until start, so publish works before start and after shutdown
     * without null checks.
     */
    private BaseMessageHandler hub = new NoOpMessageHandler();
    private Messenger hubMessenger;

    BindingRegistry(EventHub eventHub) {
        this.eventHub = eventHub;
    }

    synchronized void register(String name, Binding binding) {
        bindings.put(name, binding);
    }

    synchronized Binding getBinding(String name) {
        return bindings.get(name);
    }

    /** Starts the hub in this process and registers this process's message handler with it. */
    void start(Context context) {
        ProcessMessageHub processHub = new ProcessMessageHub(this, context, eventHub);
        Messenger messenger = processHub.getMessenger();
        // Message code 1 registers this process; its replyTo messenger runs on the
        // MessageSourceFactory looper, so replies from the hub arrive on that thread.
        Message register = Message.obtain();
        register.what = 1;
        Bundle data = new Bundle();
        data.putInt(ProcessMessageHub.STRINGS[0], Process.myPid());
        register.setData(data);
        register.replyTo = new Messenger(new MessageHandler(this, MessageSourceFactory.getInstance().getLooper()));
        // The hub, the messenger and the queued registration are set under one lock, so a
        // concurrent send never sees a messenger without the registration ahead of it in the
        // queue.
        synchronized (this) {
            hub = processHub;
            hubMessenger = messenger;
            outgoing.add(register);
        }
        commit();
    }

    void send(String name, String methodName, long checksum, Object[] args) {
        synchronized (this) {
            // Without a messenger (before start or after shutdown) the call is dropped rather than
            // queued.
            if (hubMessenger == null) {
                return;
            }
            // Each call is queued as two messages, codes 2 and 3, with identical data.
            outgoing.add(update(2, name, methodName, checksum, args));
            outgoing.add(update(3, name, methodName, checksum, args));
        }
        TaskDispatcher.dispatch(TAG, this);
    }

    private static Message update(int what, String name, String methodName, long checksum, Object[] args) {
        Bundle data = new Bundle();
        // The binding name and the method name are each stored under two keys, next to the
        // checksum, the arguments and this pid.
        data.putString(ProcessMessageHub.STRINGS[9], name);
        data.putString(ProcessMessageHub.STRINGS[1], name);
        data.putString(ProcessMessageHub.STRINGS[8], methodName);
        data.putString(ProcessMessageHub.STRINGS[2], methodName);
        data.putLong(ProcessMessageHub.STRINGS[12], checksum);
        data.putSerializable(ProcessMessageHub.STRINGS[11], args);
        data.putInt(ProcessMessageHub.STRINGS[13], Process.myPid());
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        return msg;
    }

    void publish(String name, long checksum) {
        BaseMessageHandler current;
        // Only the read of the hub is locked; onValueChanged runs outside the lock.
        synchronized (this) {
            current = hub;
        }
        current.onValueChanged(name, checksum);
    }

    /** Sends the queued calls to the hub now. */
    void commit() {
        List<Message> messages;
        Messenger messenger;
        synchronized (this) {
            // The queue is copied and cleared under the lock, and sending happens outside it, so
            // new calls can queue while messages go out.
            messages = new ArrayList<Message>(outgoing);
            outgoing.clear();
            messenger = hubMessenger;
        }
        // Messages drained while there is no messenger are discarded, not put back.
        if (messenger == null) {
            return;
        }
        for (Message msg : messages) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.error(TAG, "Could not reach the message hub", e);
            }
        }
    }

    @Override
    public void run() {
        commit();
    }

    /** Saves the state of every binding. */
    void pauseAll() {
        List<Binding> all;
        synchronized (this) {
            // Receivers are paused from a copy taken under the lock, so pause runs without holding
            // the registry lock.
            all = new ArrayList<Binding>(bindings.values());
        }
        for (Binding binding : all) {
            binding.getReceiver().pause();
        }
    }

    /** Sends what is queued, then stops linking this process to the hub. */
    void shutdown() {
        // Queued messages are flushed before the messenger is cleared; anything sent after this is
        // dropped by send.
        commit();
        synchronized (this) {
            hub = new NoOpMessageHandler();
            hubMessenger = null;
        }
    }
}
