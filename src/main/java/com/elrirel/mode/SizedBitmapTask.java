/*
 * Loads a downloaded image for SizedLoadCallback on the image executor, as a bitmap that
 * GifFrameCache scales to the requested width and height. The result is wrapped in a
 * BitmapDrawable and posted as a SizedDeliverTask. A null bitmap or any exception is posted to
 * onFailed with the url and no error drawable.
 */
package com.elrirel.mode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import app.lorrelin.GifFrameCache;

public class SizedBitmapTask implements Runnable {
	public final SizedLoadCallback loadCallback;
	public final String path;
	public final String fileUrl;

	public SizedBitmapTask(SizedLoadCallback loadCallback, String path, String fileUrl) {
		this.loadCallback = loadCallback;
		this.path = path;
		this.fileUrl = fileUrl;
	}

	@Override
	public void run() {
		try {
			// Cancellation is checked only here, before decoding; later steps do not look at it.
			if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;

			Bitmap bitmap = GifFrameCache.getInstance().getScaledFrame(path, loadCallback.size.width, loadCallback.size.height);
			if (bitmap == null) {
				throw new Exception("bad image file");
			}
			Drawable gid = new BitmapDrawable(bitmap);
			if (loadCallback.listener != null) {
				ThreadUtils.runOnUiThread(new SizedDeliverTask(this, gid));
			}
		} catch (Exception e) {
			AppLog.error(MyImageManage.tag, "loadBitmapBySize:", e);
			if (loadCallback.listener != null) {
				ThreadUtils.runOnUiThread(() -> loadCallback.listener.onFailed(fileUrl, e, null));
			}
		}
	}
}
