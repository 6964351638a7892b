/*
 * Hands the drawable decoded by ResourceDecodeTask to the listener on the UI thread, passing the
 * callback's url and the downloaded file path.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;

import com.elrirel.utils.AppLog;

public class ResourceDeliverTask implements Runnable {
	public final ResourceDecodeTask decodeTask;
	public final Drawable drawable;

	public ResourceDeliverTask(ResourceDecodeTask decodeTask, Drawable drawable) {
		this.decodeTask = decodeTask;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		// The cancel checker is tested once more because cancelling can happen after the task was
		// posted; a cancel here is logged and nothing is delivered.
		if (decodeTask.downloadTask.loadCallback.cancelChecker != null && decodeTask.downloadTask.loadCallback.cancelChecker.isCancelled()) {
			AppLog.error(MyImageManage.tag, "user cancel for load res:%s", decodeTask.downloadTask.url);
			return;
		}
		decodeTask.downloadTask.loadCallback.listener.onFinish(decodeTask.downloadTask.loadCallback.url, decodeTask.downloadTask.filePath, drawable);
	}
}
