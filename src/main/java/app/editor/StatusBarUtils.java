/*
 * Sets the activity's status bar color unless the window already has an insets handler, logging
 * rather than throwing any failure.
 */
package app.editor;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.elrirel.utils.AppLog;

public class StatusBarUtils {
	public static void setStatusBarColor(Activity activity, final int statusBarColor){
		try {
			final Window window = activity.getWindow();
			if (EdgeToEdge.hasInsetsHandler(window)) {
				return;
			}
			// The window must draw system bar backgrounds for the color to show.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(statusBarColor);
		} catch (Exception e) {
			AppLog.errorWithThrowable("StatusBarUtils", e);
		}
	}
}
