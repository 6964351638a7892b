/*
 * Each instance keeps its own time of the last accepted click, so one instance shared by several
 * views blocks them together.
 */
package app.editor;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click and ignores the ones that follow within half a
 * second, so a double tap doesn't run the action twice.
 */
public class SafeClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private final View.OnClickListener listener;
    private long lastClick;

    public SafeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClick. Clicks at 0, 300 and 600 ms let through the
        // ones at 0 and 600.
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        listener.onClick(v);
    }
}
