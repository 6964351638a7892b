/*
 * Posts runnables to one handler bound to the main looper, keyed by a tag.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Posts work to the main thread after a delay; the tag is the token the posted work is kept under.
 */
public final class MainThreadPoster {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    public static void post(String tag, Runnable task, long delayMillis) {
        // The tag becomes the message token. A negative delay is clamped to zero, so the task runs
        // on the next looper turn. Uptime does not advance in deep sleep.
        HANDLER.postAtTime(task, tag, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }
}
