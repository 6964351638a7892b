/*
 * Reports a resource load as failed on the UI thread when ResourceDecodeTask finds no context,
 * passing the download url, an exception and the manager's failed drawable.
 */
package com.elrirel.mode;

public class ContextMissingTask implements Runnable {
	public final ResourceDecodeTask decodeTask;

	public ContextMissingTask(ResourceDecodeTask decodeTask) {
		this.decodeTask = decodeTask;
	}

	@Override
	public void run() {
		decodeTask.downloadTask.loadCallback.listener.onFailed(decodeTask.downloadTask.url, new Exception("mContext is null"), decodeTask.downloadTask.loadCallback.manage.getFailedDrawable());
	}
}
