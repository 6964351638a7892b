/*
 * Delivers a drawable decoded by FileDecodeTask to the listener on the UI thread, together with
 * the callback's url and the local path.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;

public class FileDeliverTask implements Runnable {
	public final FileDecodeTask decodeTask;
	public final Drawable drawable;

	public FileDeliverTask(FileDecodeTask decodeTask, Drawable drawable) {
		this.decodeTask = decodeTask;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		// The flag is checked again because cancellation can happen after posting.
		if (decodeTask.loadCallback.cancelFlag != null && decodeTask.loadCallback.cancelFlag.isCancelled())
			return;
		decodeTask.loadCallback.listener.onFinish(decodeTask.loadCallback.url, decodeTask.path, drawable);
	}
}
