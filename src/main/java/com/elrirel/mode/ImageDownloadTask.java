/*
 * Copies a content, drawable or assets image to its local cache path, reading it through the data
 * layer's universal-image-loader BaseImageDownloader. A null stream posts ImageOpenFailNotifyTask.
 * An exception posts ImageErrorNotifyTask and is logged. A completed write posts
 * ImageDownloadDoneTask. Nothing runs once the checker reports cancellation.
 */
package com.elrirel.mode;

import com.elrirel.utils.FileUtils;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;

public class ImageDownloadTask implements Runnable {
    final ImageLoadTask loadTask;
    final String localPath;
    public ImageDownloadTask(ImageLoadTask loadTask, String localPath)
    {
        this.loadTask = loadTask;
        this.localPath = localPath;
    }
    @Override
    public void run() {
        if (loadTask.checker.isCancelled())
            return;
        boolean b = false;
        try {
            BaseImageDownloader downloader = loadTask.dataLayer.imageLoader;
            // Success is announced only after the try-with-resources block has closed the stream.
            try (InputStream is = downloader.getStream(loadTask.url, null)) {
                if (is != null) {
                    FileUtils.writeStreamToFile(is, localPath);
                    b = true;
                } else if (loadTask.listener != null) {
                    ThreadUtils.runOnMain(new ImageOpenFailNotifyTask(this));
                }
            }
        } catch (Exception e) {
            ThreadUtils.runOnMain(new ImageErrorNotifyTask(this, e));
            AppLog.error("MyDataLayer", "Failed to download url:%s, exception below", loadTask.url);
            AppLog.errorWithThrowable("MyDataLayer", e);
        }
        if (b) {
            ThreadUtils.runOnMain(new ImageDownloadDoneTask(this));
        }
    }
}
