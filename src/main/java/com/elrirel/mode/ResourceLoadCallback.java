/*
 * Download listener for loadImageDownload, guarded by a CancelChecker. Progress becomes a rate
 * from 0 to 1 for the listener. Failures are logged and, unless cancelled, reported with the
 * failed drawable. A finished download is posted as a ResourceDownloadTask, which checks the file
 * and queues the decode.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import cancel.CancelChecker;

/**
 * 下载文件后的回调.
 */
public class ResourceLoadCallback implements EmojiDataLayer.DownloadListener {
	public final MyImageManage manage;
	public final MyImageManage.ImageLoadListener listener;
	public final CancelChecker cancelChecker;
	public final String url;
	public final String key;

	public ResourceLoadCallback(MyImageManage manage, MyImageManage.ImageLoadListener listener, CancelChecker cancelChecker,
							 String url, String key) {
		this.manage = manage;
		this.listener = listener;
		this.cancelChecker = cancelChecker;
		this.url = url;
		this.key = key;
	}

	@Override
	public void onProgress2(String filekey, long current, long total) {
		if (total > 0) {
			// The float cast avoids integer division, so 250 of 1000 bytes gives 0.25; anything
			// above 1 is clamped.
			float rate = (float) current / total;
			AppLog.debug(MyImageManage.tag, "rate is:" + rate);
			if (rate > 1) {
				AppLog.error(MyImageManage.tag, "onProgress: rate > 1" + 1.0f);
				rate = 1;
			}
			if (listener != null)
				listener.onProgress(filekey, rate);
		} else {
			// With an unknown total, no progress is reported; there is only a debug log.
			AppLog.debug(MyImageManage.tag, "onProgress: total <= 0" + total);
		}
	}

	@Override
	public void onFailed2(HttpManage.eTYNetworkStatus status, Exception e) {
		AppLog.error("loader", "failed to load %s", url);
		AppLog.errorWithThrowable("loader", e);
		if (cancelChecker != null && cancelChecker.isCancelled())
			return;

		if (listener != null)
			listener.onFailed(key, e, manage.getFailedDrawable());
	}

	@Override
	public void onFinish2(String filekey, String filepath, String filedetailpath) {
		if (cancelChecker != null && cancelChecker.isCancelled())
			return;
		// The detail path becomes the source name for the extension, filekey becomes the url, and
		// filepath is the local file.
		ThreadUtils.post(new ResourceDownloadTask(this, filedetailpath, filekey, filepath));
	}
}
