/*
 * Checks the cross-process message hub. The hub started during SDK setup must answer this
 * process's registration. A ProcessMessageHub built in the test must pass a pause to a registered
 * receiver only once when asked twice, and again to a process that registers later. The hub
 * handles messages on the looper from MessageSourceFactory and hands work on to TaskDispatcher, so
 * drain waits through both before any assertion.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The message hub that setup starts for this process, and the pause it passes to every registered process.
 * Every Bundle key of the hub is "": a message carries one value (the last put).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageHubTest {
    /**
     * The looper is taken once, when the class loads; both the reply handlers and drain post to
     * it.
     */
    private static final Looper HUB_LOOPER = MessageSourceFactory.getInstance().getLooper();

    @Before
    public void setUp() {
        SdkTestSupport.setUp();
    }

    /** a receiver that counts the saves the hub asks for */
    static class CountingReceiver implements Receiver {
        /**
         * pause may be called from a thread other than the test's, so the count is atomic.
         */
        final AtomicInteger pauses = new AtomicInteger();

        @Override
        public void pause() {
            pauses.incrementAndGet();
        }

        @Override
        public void refresh() {
        }

        @Override
        public void flush() {
        }

        @Override
        public long checksum() {
            return 0;
        }
    }

    /** sends what=1 with this process's pid, as BindingRegistry.start registers its handler */
    private static void register(Messenger hub, BindingRegistry registry) throws Exception {
        Message register = Message.obtain();
        register.what = 1;
        Bundle data = new Bundle();
        // The registration carries this process's pid under the hub's first key.
        data.putInt(ProcessMessageHub.STRINGS[0], Process.myPid());
        register.setData(data);
        // Replies to the registration go to a MessageHandler on the hub looper, bound to the same
        // registry.
        register.replyTo = new Messenger(new MessageHandler(registry, HUB_LOOPER));
        hub.send(register);
    }

    private static void send(Messenger hub, int what) throws Exception {
        Message msg = Message.obtain();
        msg.what = what;
        hub.send(msg);
    }

    /** waits until the hub thread, then the task thread, ran what was queued before */
    private static void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Posting to the hub looper first and then dispatching to the task thread means the latch
        // opens only after both queues have run what was queued before; the await fails after 5
        // seconds.
        new Handler(HUB_LOOPER).post(new Runnable() {
            @Override
            public void run() {
                TaskDispatcher.dispatch("test", new Runnable() {
                    @Override
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void a_hubStartedAtSetupAnswersTheRegistrationOfThisProcess() throws Exception {
        drain();
        boolean answered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MessageHandler.TAG)) {
            // Any one log entry with this text is enough to count the registration as answered.
            answered |= "Hub message 4".equals(item.msg);
        }
        assertTrue(answered);
    }

    @Test
    public void b_pauseReachesEveryRegisteredProcessOnce() throws Exception {
        BindingRegistry registry = new BindingRegistry(new EventHub());
        CountingReceiver receiver = new CountingReceiver();
        // Binding puts the receiver in the registry that the hub's replies reach.
        new ObjectBindingBuilder(receiver).bindTo(registry);
        ProcessMessageHub hubObject = new ProcessMessageHub(registry, RuntimeEnvironment.getApplication(), new EventHub());
        Messenger hub = hubObject.getMessenger();
        register(hub, registry);
        // Two identical messages are sent, yet the assertion below expects a single pause.
        send(hub, 6);
        send(hub, 6);
        // Work handled on one thread can queue more work, so a second drain covers the follow-up.
        drain();
        drain();
        assertEquals(1, receiver.pauses.get());
        // a process that registers while the app is paused is told at once
        register(hub, registry);
        drain();
        drain();
        assertEquals(2, receiver.pauses.get());
    }
}
