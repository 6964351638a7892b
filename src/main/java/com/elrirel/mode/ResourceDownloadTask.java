/*
 * Checks a file finished by ResourceLoadCallback and, if it has content, queues a
 * ResourceDecodeTask on the image executor. The extension comes from the source name, or else from
 * the url. A file of zero or fewer bytes is reported as failed with the failed drawable instead of
 * being decoded.
 */
package com.elrirel.mode;

import android.text.TextUtils;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;

public class ResourceDownloadTask implements Runnable {
	public final ResourceLoadCallback loadCallback;
	public final String sourceName;
	public final String url;
	public final String filePath;

	public ResourceDownloadTask(ResourceLoadCallback loadCallback, String sourceName, String url, String filePath) {
		this.loadCallback = loadCallback;
		this.sourceName = sourceName;
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;

		String ext = FileUtils.getExtension(sourceName);
		if (TextUtils.isEmpty(ext))
			ext = FileUtils.getExtension(url);
		// An empty file ends the load here, and the listener is called directly from this task.
		if (FileUtils.getFileSizeBytes(filePath) <= 0) {
			AppLog.error(MyImageManage.tag, "file size is 0 for downloaded res:%s", url);
			loadCallback.listener.onFailed(url, new Exception("failed to download,localfilesize is 0"), loadCallback.manage.getFailedDrawable());
			return;
		}
		if (loadCallback.cancelChecker != null && loadCallback.cancelChecker.isCancelled()) return;

		// null becomes "" so that ResourceDecodeTask can call equals and length on it.
		final String fExt = ext == null ? "" : ext;
		ThreadUtils.getImageExecutor().execute(new ResourceDecodeTask(this, fExt));
	}
}
