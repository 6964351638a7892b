/*
 * Computes a square thumbnail side as the system display width divided by four, at least 1 px: a
 * 1080 px screen gives 270.
 */
package thumb;

import android.content.res.Resources;

/**
 * The size album thumbnails are made at: one cell of the four-column media grid, a square a
 * quarter of the screen's width wide.
 */
public final class ThumbSize {
    private static final int COLUMNS = 4;

    private ThumbSize() {
    }

    public static int width() {
        int screen = Resources.getSystem().getDisplayMetrics().widthPixels;
        return Math.max(1, screen / COLUMNS);
    }

    public static int height() {
        return width();
    }
}
