/*
 * Download listener for loadUrlImage and loadImage. Progress becomes a rate from 0 to 1, and
 * failures go to the listener with the failed drawable without any cancel check. Unless cancelled,
 * a finished file is queued as a UrlDecodeTask on the image executor.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import cancel.CancelChecker;

public class UrlLoadCallback implements EmojiDataLayer.DownloadListener {
	public final MyImageManage manage;
	public final MyImageManage.ImageLoadListener listener;
	public final CancelChecker cancelChecker;
	public final String url;
	public final String key;

	public UrlLoadCallback(MyImageManage manage, MyImageManage.ImageLoadListener listener, CancelChecker cancelChecker,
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
			// For example, 750 of 1000 bytes gives 0.75. Values above 1 are clamped, and a
			// non-positive total is only logged.
			float rate = (float) current / total;
			if (rate > 1) {
				AppLog.error(MyImageManage.tag, "onProgress: rate > 1" + 1.0f);
				rate = 1;
			}
			if (listener != null)
				listener.onProgress(filekey, rate);
		} else {
			AppLog.error(MyImageManage.tag, "onProgress: total <= 0" + total);
		}
	}

	@Override
	public void onFailed2(HttpManage.eTYNetworkStatus status, Exception e) {
		if (listener != null)
			listener.onFailed(key, e, manage.getFailedDrawable());
	}

	@Override
	public void onFinish2(String filekey, String filepath, String filedetailpath) {
		if (cancelChecker != null && cancelChecker.isCancelled())
			return;

		// filepath is the file that is decoded, and filekey becomes the url reported on failure.
		ThreadUtils.getImageExecutor().execute(new UrlDecodeTask(this, filepath, filekey));
	}

}
