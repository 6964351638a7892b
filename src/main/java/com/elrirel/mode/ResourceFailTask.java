/*
 * Reports a failed resource decode to the listener on the UI thread, with the download url, the
 * caught exception and the manager's failed drawable.
 */
package com.elrirel.mode;

public class ResourceFailTask implements Runnable {
	public final ResourceDecodeTask decodeTask;
	public final Exception exception;

	public ResourceFailTask(ResourceDecodeTask decodeTask, Exception exception) {
		this.decodeTask = decodeTask;
		this.exception = exception;
	}

	@Override
	public void run() {
		decodeTask.downloadTask.loadCallback.listener.onFailed(decodeTask.downloadTask.url, exception, decodeTask.downloadTask.loadCallback.manage.getFailedDrawable());
	}
}
