/*
 * Tells the ImageLoadTask's listener, if any, that the image is already on disk. It passes the
 * URL, the local path and the file name FileUtils takes from the URL.
 */
package com.elrirel.mode;

import com.elrirel.utils.FileUtils;

public class ImageCachedNotifyTask implements Runnable {
    final ImageLoadTask loadTask;
    final String localPath;
    public ImageCachedNotifyTask(ImageLoadTask loadTask, String localPath)
    {
        this.loadTask = loadTask;
        this.localPath = localPath;
    }
    @Override
    public void run() {
        if (loadTask.listener != null) {
            loadTask.listener.onFinish2(loadTask.url, localPath, FileUtils.getFileNameFromPath(loadTask.url));
        }
    }
}
