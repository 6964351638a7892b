package com.elrirel.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread and background execution helpers.
 * <ul>
 * <li>runOnUiThread / runOnMain / runOnMainThread / runOnUi / runOnMainNow run the task at once
 * when called on the main thread, otherwise post it to the main looper.</li>
 * <li>post and the postTo / postOn / ...Later / ...Async variants always post to the main
 * looper, so the task runs later, never on the caller's stack.</li>
 * <li>execute, runInBackground and the other background variants hand the task to a shared
 * pool of worker threads; image decoding has its own bounded pool.</li>
 * </ul>
 */
public class ThreadUtils {

    private static volatile Handler mainHandler;

    private static final ExecutorService backgroundExecutor =
            Executors.newCachedThreadPool(new NamedThreadFactory("ThreadUtils-bg"));

    private static final ExecutorService imageExecutor = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new NamedThreadFactory("ThreadUtils-image"));

    /**
     * Daemon worker threads with a readable name, so pending work never keeps the process alive.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }

    static Handler getMainHandler() {
        Handler h = mainHandler;
        Looper main = Looper.getMainLooper();
        if (h == null || h.getLooper() != main) {
            synchronized (ThreadUtils.class) {
                h = mainHandler;
                if (h == null || h.getLooper() != main) {
                    h = new Handler(main);
                    mainHandler = h;
                }
            }
        }
        return h;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws IllegalStateException when called off the main thread.
     */
    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread, called on " + Thread.currentThread().getName());
        }
    }

    // ---- main thread: run now when already there, else post ----

    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    public static void runOnMain(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMainNow(Runnable task) {
        runOnUiThread(task);
    }

    // ---- main thread: always posted ----

    public static void post(Runnable task) {
        getMainHandler().post(task);
    }

    public static void postToMainThread(Runnable task) {
        post(task);
    }

    public static void postToUiThread(Runnable task) {
        post(task);
    }

    public static void postOnMainThread(Runnable task) {
        post(task);
    }

    public static void postOnUiThread(Runnable task) {
        post(task);
    }

    public static void postOnMain(Runnable task) {
        post(task);
    }

    public static void runOnMainLater(Runnable task) {
        post(task);
    }

    public static void runOnMainThreadAsync(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getMainHandler().postDelayed(task, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runOnMainDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    // ---- background ----

    public static ExecutorService getExecutor() {
        return backgroundExecutor;
    }

    public static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public static ExecutorService getImageExecutor() {
        return imageExecutor;
    }

    public static void execute(Runnable task) {
        backgroundExecutor.execute(task);
    }

    public static void executeBackground(Runnable task) {
        execute(task);
    }

    public static void executeTask(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runOnBackground(Runnable task) {
        execute(task);
    }

    public static void runBackground(Runnable task) {
        execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runOnWorker(Runnable task) {
        execute(task);
    }
}
