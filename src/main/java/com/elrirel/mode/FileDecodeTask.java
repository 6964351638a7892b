/*
 * Decodes a file that FileLoadCallback has finished downloading, on the image executor, and hands
 * the result to the UI thread. The file type comes from the extension of the source name, or else
 * of the url. It picks between the animated frame decoder and the first-frame loaders of
 * MyImageManage. Success is posted as a FileDeliverTask, and any failure is posted to onFailed
 * with the url and no error drawable. The cancel flag is checked again around each slow step, so a
 * cancelled load delivers nothing.
 */
package com.elrirel.mode;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;

import pl.droidsonroids.gif.FrameDecoderDrawable;

public class FileDecodeTask implements Runnable {
	/**
	 * Name whose extension is tried first; FileLoadCallback passes the download's detail path
	 * here.
	 */
	public final String sourceName;
	/**
	 * Download key; it is the fallback source of the extension and the url reported on failure.
	 */
	public final String fileUrl;
	/**
	 * Local path of the downloaded file that is decoded.
	 */
	public final String path;
	public final FileLoadCallback loadCallback;

	public FileDecodeTask(FileLoadCallback loadCallback, String sourceName, String fileUrl, String path) {
		this.loadCallback = loadCallback;
		this.sourceName = sourceName;
		this.fileUrl = fileUrl;
		this.path = path;
	}

	@Override
	public void run() {
		try {
			if (loadCallback.cancelFlag != null && loadCallback.cancelFlag.isCancelled()) return;

			Drawable gid = null;

			// For example, a source name ending in ".webp" gives "webp". An empty result falls
			// back to the url's extension, and null becomes "" so the equals calls below cannot
			// throw.
			String ext = FileUtils.getExtension(sourceName);
			if (TextUtils.isEmpty(ext))
				ext = FileUtils.getExtension(fileUrl);
			if (ext == null) ext = "";
			// GIFs and video types go to the frame decoder. If it throws, the first frame from
			// GifFrameCache.loadFrame is used instead, and a cancel seen in between ends the task
			// silently.
			if(ext.equals("gif") || FileTypeUtils.isVideoPath(ext)) {
				try {
					gid = FrameDecoderDrawable.fromPath(path, ext);
				} catch (Exception e) {
					AppLog.error("MyImageManage", "Run:", e);
					if (loadCallback.cancelFlag != null && loadCallback.cancelFlag.isCancelled()) return;
					gid = loadCallback.manage.getMemoryCachedDrawable(path);
				}

			} else {
				if (loadCallback.cancelFlag != null && loadCallback.cancelFlag.isCancelled()) return;
				// webp decodes as an animation and any other known extension loads only the first
				// frame. With no extension at all, loadGifOrWebpResourceAsBitmap tries gif, then
				// webp, then the first frame.
				if (ext.equals("webp"))
					gid = FrameDecoderDrawable.fromPath(path, "webp");
				else if (ext.length() > 0)
					gid = loadCallback.manage.getMemoryCachedDrawable(path);
				else
					gid = loadCallback.manage.loadGifOrWebpResourceAsBitmap(path);
				if (loadCallback.cancelFlag != null && loadCallback.cancelFlag.isCancelled()) {
					return;
				}
			}
			// A null result from every path becomes an exception, so the catch below reports it
			// like any decode error.
			if (gid == null)
				throw new Exception("bad image file");

			if (loadCallback.cancelFlag != null && loadCallback.cancelFlag.isCancelled()) {
				return;
			}
			if (loadCallback.listener != null) {
				ThreadUtils.runOnUiThread(new FileDeliverTask(this, gid));
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable(MyImageManage.tag, e);
			if (loadCallback.listener != null) {
				// A cancelled load reports nothing, even on error.
				if (loadCallback.cancelFlag != null && loadCallback.cancelFlag.isCancelled())
					return;
				ThreadUtils.runOnUiThread(() -> loadCallback.listener.onFailed(fileUrl, e, null));
			}
		}
	}
}
