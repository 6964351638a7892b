/*
 * Forwards a download exception to the listener as a Fail status. The listener is null-checked
 * here because ImageDownloadTask posts this task without checking.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class ImageErrorNotifyTask implements Runnable {
    final ImageDownloadTask downloadTask;
    final Exception error;
    public ImageErrorNotifyTask(ImageDownloadTask downloadTask, Exception error)
    {
        this.downloadTask = downloadTask;
        this.error = error;
    }
    @Override
    public void run() {
        if (downloadTask.loadTask.listener != null) {
            downloadTask.loadTask.listener.onFailed2(HttpManage.eTYNetworkStatus.Fail, error);
        }
    }
}
