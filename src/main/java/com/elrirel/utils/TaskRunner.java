package com.elrirel.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs data-layer and network work on its own pool of worker threads and hands results back to
 * the main thread (through {@link ThreadUtils}). runOn... calls run at once when already on the
 * main thread; post... calls always run later.
 */
public class TaskRunner {

    private static final ExecutorService executor =
            Executors.newCachedThreadPool(new ThreadUtils.NamedThreadFactory("TaskRunner"));

    /** Only waits out the delay of runBackgroundDelayed; the task itself runs on {@link #executor}. */
    private static final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(new ThreadUtils.NamedThreadFactory("TaskRunner-timer"));

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static ExecutorService executor() {
        return executor;
    }

    // ---- background ----

    public static void run(Runnable task) {
        executor.execute(task);
    }

    public static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    public static void runOnBackground(Runnable task) {
        executor.execute(task);
    }

    public static void runBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * Returns the Future of the submitted task, so the caller can cancel it.
     */
    public static Future<?> runAsync(Runnable task) {
        return executor.submit(task);
    }

    public static void runBackgroundDelayed(final Runnable task, long delayMillis) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    // ---- main thread ----

    public static void runOnUi(Runnable task) {
        ThreadUtils.runOnUiThread(task);
    }

    public static void runOnMain(Runnable task) {
        ThreadUtils.runOnUiThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        ThreadUtils.runOnUiThread(task);
    }

    public static void post(Runnable task) {
        ThreadUtils.post(task);
    }

    public static void postAsync(Runnable task) {
        ThreadUtils.post(task);
    }

    public static void postOnUiThread(Runnable task) {
        ThreadUtils.post(task);
    }

    public static void postToUiThread(Runnable task) {
        ThreadUtils.post(task);
    }

    public static void runOnMainDelayed(Runnable task, long delayMillis) {
        ThreadUtils.postDelayed(task, delayMillis);
    }
}
