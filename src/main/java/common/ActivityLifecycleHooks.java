/*
 * Static holder of one GoHomeHandler: the main screen sets it and other screens fetch it; the
 * volatile field lets a handler set on one thread be seen by others.
 */
package common;

import androidx.fragment.app.FragmentActivity;

/** Hooks that the main screen installs for the other screens: where "go home" leads. */
public final class ActivityLifecycleHooks {
    private static volatile GoHomeHandler goHomeHandler;

    private ActivityLifecycleHooks() {
    }

    public static void setGoHomeHandler(GoHomeHandler handler) {
        goHomeHandler = handler;
    }

    /** Brings the user back to the home screen from the given activity. */
    public interface GoHomeHandler {
        void onGoHome(FragmentActivity activity);
    }

    /** The handler the main screen installed, or null before it did. */
    public static GoHomeHandler getGoHomeHandler() {
        return goHomeHandler;
    }
}
