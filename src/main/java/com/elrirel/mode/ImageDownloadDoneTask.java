/*
 * Reports a finished ImageDownloadTask to the listener, if any, with the same three arguments as
 * the cache-hit path: source URL, written local path and the file name taken from the URL.
 */
package com.elrirel.mode;

import com.elrirel.utils.FileUtils;

public class ImageDownloadDoneTask implements Runnable {
    final ImageDownloadTask downloadTask;
    public ImageDownloadDoneTask(ImageDownloadTask downloadTask)
    {
        this.downloadTask = downloadTask;
    }
    @Override
    public void run() {
        if (downloadTask.loadTask.listener != null) {
            downloadTask.loadTask.listener.onFinish2(downloadTask.loadTask.url, downloadTask.localPath, FileUtils.getFileNameFromPath(downloadTask.loadTask.url));
        }
    }
}
