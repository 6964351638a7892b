/*
 * Delivers the drawable from UrlDecodeTask to the listener on the UI thread, with the callback's
 * url and the decoded path.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;

public class UrlDeliverTask implements Runnable {
	public final UrlDecodeTask decodeTask;
	public final Drawable drawable;

	public UrlDeliverTask(UrlDecodeTask decodeTask, Drawable drawable) {
		this.decodeTask = decodeTask;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		// Checked again because cancelling can happen between posting and running.
		if (decodeTask.loadCallback.cancelChecker != null && decodeTask.loadCallback.cancelChecker.isCancelled())
			return;

		decodeTask.loadCallback.listener.onFinish(decodeTask.loadCallback.url, decodeTask.path, drawable);
	}
}
