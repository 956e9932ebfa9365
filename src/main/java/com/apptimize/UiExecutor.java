/*
 * Schedules view work on the main looper and keeps a weak reference to the foreground activity.
 * Tasks given to enqueue wait in a list until run drains it on the main thread while an activity
 * is attached. Both attach and enqueue post this object, so the list is drained whichever of the
 * two happens last. clear drops pending posts and queued tasks, and the verify methods throw when
 * their check fails.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the view work on the main thread and knows the activity in the foreground: tasks that need an
 * activity wait for one to be attached.
 */
class UiExecutor implements Runnable {
    static final String TAG = UiExecutor.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ActivityLifecycleAdapter> waiting = new ArrayList<ActivityLifecycleAdapter>();
    /**
     * Volatile, so a reference set in attach or detach is seen by any thread that reads it; held
     * weakly, so a destroyed activity can be collected.
     */
    private volatile WeakReference<Activity> current = new WeakReference<Activity>(null);

    Activity getActivity() {
        return current.get();
    }

    void attach(Activity activity) {
        current = new WeakReference<Activity>(activity);
        post(this);
    }

    void detach(Activity activity) {
        // Clears only when the detaching activity is the current one, so a late detach of an
        // earlier activity does not undo a newer attach.
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }

    /**
     * Runs the task on the view once the view is attached to a window (at once on the main thread
     * through the view's queue).
     */
    void attach(View view, Runnable task) {
        view.post(task);
    }

    /**
     * Queues a task for the activity in the foreground; it waits while there is none.
     */
    void enqueue(ActivityLifecycleAdapter task) {
        synchronized (waiting) {
            waiting.add(task);
        }
        post(this);
    }

    // runs the waiting tasks with the current activity
    @Override
    public void run() {
        Activity activity = current.get();
        // With no activity the tasks stay queued until the next attach or enqueue posts this
        // again.
        if (activity == null) {
            return;
        }
        List<ActivityLifecycleAdapter> tasks;
        synchronized (waiting) {
            // The list is copied and cleared under the lock and then run outside it, so a task can
            // enqueue more work without blocking; that work waits for the post that enqueue makes.
            tasks = new ArrayList<ActivityLifecycleAdapter>(waiting);
            waiting.clear();
        }
        for (ActivityLifecycleAdapter task : tasks) {
            // Each task receives the current activity through its resume callback.
            task.onActivityResumed(activity);
        }
    }

    void post(Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the task now when called on the main thread, else posts it there.
     */
    void execute(Runnable task) {
        // On the main thread the task runs synchronously, before execute returns; on other threads
        // it runs later from the handler.
        if (AppUtils.isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    void clear() {
        // A null token removes every pending callback and message of this handler, including posts
        // of this object.
        handler.removeCallbacksAndMessages(null);
        synchronized (waiting) {
            waiting.clear();
        }
    }

    void verifyThread() {
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException(TAG + ": not on the main thread");
        }
    }

    void verifyActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException(TAG + ": no activity");
        }
    }
}
