/*
 * Reads the current display width in pixels from the context's resources.
 */
package screen;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtil {
    /** The screen (window display) width in pixels. */
    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
