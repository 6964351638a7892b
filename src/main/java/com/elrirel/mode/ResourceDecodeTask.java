/*
 * Second stage of the ResourceLoadCallback path, run on the image executor with the extension that
 * ResourceDownloadTask worked out. It picks a decoder by extension and falls back through the
 * manager's first-frame and gif/webp loaders. It then posts ResourceDeliverTask, ResourceFailTask
 * or ContextMissingTask to the UI thread. The cancel checker is tested before and after each slow
 * step, so a cancelled load posts nothing.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.ThreadUtils;

import pl.droidsonroids.gif.FrameDecoderDrawable;

public class ResourceDecodeTask implements Runnable {
	public final ResourceDownloadTask downloadTask;
	/**
	 * Never null, because ResourceDownloadTask replaces a null extension with "".
	 */
	public final String extension;

	public ResourceDecodeTask(ResourceDownloadTask downloadTask, String extension) {
		this.downloadTask = downloadTask;
		this.extension = extension;
	}

	@Override
	public void run() {
		try {
			if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) return;
			// The manager's first-frame loaders need the context's resources, so a missing context
			// is reported before any decoding starts.
			if (downloadTask.loadCallback.manage.context == null) {
				AppLog.error(MyImageManage.tag, "context is null for load res:%s", downloadTask.url);
				ThreadUtils.runOnUiThread(new ContextMissingTask(this));
				return;
			}
			Drawable gid = null;
			if(extension.equals("gif") || FileTypeUtils.isVideoPath(extension)) {
				// decodeAnimatedDrawable already falls back to loadSmallFrame when the decoder
				// throws. The second call only retries that fallback when the result is still
				// null.
				gid = downloadTask.loadCallback.manage.decodeAnimatedDrawable(downloadTask.filePath, extension);
				if(gid == null) {
					gid = downloadTask.loadCallback.manage.getDiskCachedDrawable(downloadTask.filePath);
				}
			} else {
				try {
					if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) {
						AppLog.error(MyImageManage.tag, "user cancel for load res:%s", downloadTask.url);
						return;
					}
					// webp decodes as an animation and another known extension loads the first
					// frame. An empty extension tries gif, then webp, then the first frame.
					if (extension.equals("webp"))
						gid = FrameDecoderDrawable.fromPath(downloadTask.filePath, "webp");
					else if (extension.length() > 0)
						gid = downloadTask.loadCallback.manage.getDiskCachedDrawable(downloadTask.filePath);
					else
						gid = downloadTask.loadCallback.manage.loadGifOrWebpResource(downloadTask.filePath);

					if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) {
						AppLog.error(MyImageManage.tag, "user cancel for load res:%s", downloadTask.url);
						return;
					}
				} catch (Exception e) {
					AppLog.error(MyImageManage.tag, "exception on load res:%s", downloadTask.url);
					AppLog.errorWithThrowable(MyImageManage.tag, e);
					if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) {
						AppLog.error(MyImageManage.tag, "user cancel for load res:%s", downloadTask.url);
						return;
					}
					// Any exception in this branch, such as a webp file the decoder rejects, gets
					// one more attempt through the gif, webp and first-frame chain.
					gid = downloadTask.loadCallback.manage.loadGifOrWebpResource(downloadTask.filePath);
				}
			}

			if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) {
				AppLog.error(MyImageManage.tag, "user cancel for load res:%s", downloadTask.url);
				return;
			}
			// A null result becomes an exception, so the catch posts a ResourceFailTask.
			if (gid == null)
				throw new Exception("bad image file");
			if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) {
				AppLog.error(MyImageManage.tag, "user cancel for load res:%s", downloadTask.url);
				return;
			}
			if (downloadTask.loadCallback.listener != null) {
				ThreadUtils.runOnUiThread(new ResourceDeliverTask(this, gid));
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable(MyImageManage.tag, e);
			// A failure is posted only when there is a listener and the load has not been
			// cancelled.
			if (downloadTask.loadCallback.listener != null) {
				if (downloadTask.loadCallback.cancelChecker != null && downloadTask.loadCallback.cancelChecker.isCancelled()) return;
				ThreadUtils.runOnUiThread(new ResourceFailTask(this, e));
			}
		}
	}
}
