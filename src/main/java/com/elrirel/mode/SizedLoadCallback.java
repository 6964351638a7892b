/*
 * Download listener for loadImageBySize that carries the requested size. Progress becomes a rate
 * from 0 to 1, and a failure goes to the listener with the failed drawable. A finished file is
 * queued as a SizedBitmapTask on the image executor. None of these methods looks at the cancel
 * checker; only SizedBitmapTask does.
 */
package com.elrirel.mode;

import com.elrirel.data.MySize;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import cancel.CancelChecker;

public class SizedLoadCallback implements EmojiDataLayer.DownloadListener {
	public final MyImageManage manage;
	public final MyImageManage.ImageLoadListener listener;
	public final CancelChecker cancelChecker;
	public final MySize size;
	public final String url;
	public final String key;

	public SizedLoadCallback(MyImageManage manage, MyImageManage.ImageLoadListener listener, CancelChecker cancelChecker,
							 MySize size, String url, String key) {
		this.manage = manage;
		this.listener = listener;
		this.cancelChecker = cancelChecker;
		this.size = size;
		this.url = url;
		this.key = key;
	}
	@Override
	public void onProgress2(String filekey, long current, long total) {
		if (total > 0) {
			// For example, 300 of 1200 bytes gives 0.25. A rate over 1 is clamped, and a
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
		// filepath is the file that is scaled, and filekey is the url reported on failure.
		ThreadUtils.getImageExecutor().execute(new SizedBitmapTask(this, filepath, filekey));
	}
}
