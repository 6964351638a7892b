/*
 * Reports that the downloader returned no stream for the URL. It calls the listener without a null
 * check, so ImageDownloadTask posts it only when a listener exists.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class ImageOpenFailNotifyTask implements Runnable {
    final ImageDownloadTask downloadTask;
    public ImageOpenFailNotifyTask(ImageDownloadTask downloadTask)
    {
        this.downloadTask = downloadTask;
    }
    @Override
    public void run() {
        downloadTask.loadTask.listener.onFailed2(HttpManage.eTYNetworkStatus.Fail, new Exception(String.format("open file:%s failed", downloadTask.loadTask.url)));
    }
}
