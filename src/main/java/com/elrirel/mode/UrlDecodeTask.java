/*
 * Decodes a file finished by UrlLoadCallback on the image executor. It chooses the method by the
 * type detectTypeFromPath reports for the local path, not the url. GIFs decode as animations with
 * a thumbnail fallback, and webp prefers the thumbnail, animating only when that is null. Every
 * other type becomes a thumbnail bounded by thumbnailSize. Success is posted as a UrlDeliverTask,
 * while a null result or any exception goes to onFailed with the url and no error drawable.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.ThreadUtils;

import pl.droidsonroids.gif.FrameDecoderDrawable;

public class UrlDecodeTask implements Runnable {
	/**
	 * Local file that is decoded and passed on as the local path.
	 */
	public final	String path;
	/**
	 * Download key, reported as the url on failure.
	 */
	public final String fileUrl;
	public final UrlLoadCallback loadCallback;

	public UrlDecodeTask(UrlLoadCallback loadCallback, String path, String fileUrl) {
		this.loadCallback = loadCallback;
		this.path = path;
		this.fileUrl = fileUrl;
	}

	@Override
	public void run() {
		try {
			if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;

			Drawable gid = null;
			String extname = FileTypeUtils.detectTypeFromPath(path);
			if (extname.equals("gif")) {
				try {
					if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;
					gid = FrameDecoderDrawable.fromPath(path, "gif");
				} catch (Exception e) {
					AppLog.errorWithThrowable(MyImageManage.tag, e);
					if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;
					gid = loadCallback.manage.loadScaledBitmapDrawable(path);
				}
			} else if (extname.equals("webp")) {
				// The bitmap decode is tried first, so a webp that decodes as a bitmap is
				// delivered as a still thumbnail. The animated decoder is used only when that
				// returns null.
				gid = loadCallback.manage.loadScaledBitmapDrawable(path);
				if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;
				if (gid == null)
					gid = FrameDecoderDrawable.fromPath(path, "webp");
			} else {
				gid = loadCallback.manage.loadScaledBitmapDrawable(path);
			}

			if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled())
				return;
			if (gid == null)
				throw new Exception("bad image file");

			if (loadCallback.listener != null)
				ThreadUtils.runOnUiThread(new UrlDeliverTask(this, gid));
		} catch (Exception e) {
			AppLog.error(MyImageManage.tag, "onCreateView: %s", e);
			if (loadCallback.listener != null) {
				ThreadUtils.runOnUiThread(() -> loadCallback.listener.onFailed(fileUrl, e, null));
			}
		}
	}
}
