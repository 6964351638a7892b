/*
 * Passes the scaled drawable to the listener on the UI thread with the callback url and the local
 * path. Unlike the other delivery tasks, it does not check for cancellation.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;

public class SizedDeliverTask implements Runnable {
	public final SizedBitmapTask task;
	public final Drawable drawable;

	public SizedDeliverTask(SizedBitmapTask task, Drawable drawable) {
		this.task = task;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		task.loadCallback.listener.onFinish(task.loadCallback.url, task.path, drawable);
	}
}
