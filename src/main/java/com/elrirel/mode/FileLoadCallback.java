/*
 * Receives download events for loadImageWithToken and forwards them to an ImageLoadListener,
 * guarded by a CancelFlag. Progress becomes a rate from 0 to 1, and a failure is passed on with
 * the failed drawable. A finished download is queued as a FileDecodeTask on the image executor.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ThreadUtils;

/**
 * 下载文件后的回调.
 */
public class FileLoadCallback implements EmojiDataLayer.DownloadListener {
	public final MyImageManage manage;
	public final MyImageManage.ImageLoadListener listener;
	public final CancelFlag cancelFlag;
	public final String url;
	public final String key;

	public FileLoadCallback(MyImageManage manage, MyImageManage.ImageLoadListener listener, CancelFlag cancelFlag,
							String url, String key) {
		this.manage = manage;
		this.listener = listener;
		this.cancelFlag = cancelFlag;
		this.url = url;
		this.key = key;
	}

	@Override
	public void onProgress2(String filekey, long current, long total) {
		if (total > 0) {
			// The float cast avoids integer division, so 500 of 1000 bytes gives 0.5. A value of
			// 1500 of 1000 is clamped to 1, and a total of zero or less is only logged.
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
		if (cancelFlag != null && cancelFlag.isCancelled())
			return;

		if (listener != null)
			listener.onFailed(key, e, manage.getFailedDrawable());
	}

	@Override
	public void onFinish2(String filekey, String filepath, String filedetailpath) {
		if (cancelFlag != null && cancelFlag.isCancelled())
			return;
		// Argument order matters here: the detail path becomes the source name used for the
		// extension, filekey becomes the url, and filepath is the file that is decoded.
		ThreadUtils.getImageExecutor().execute(new FileDecodeTask(this, filedetailpath, filekey, filepath));
	}
}
