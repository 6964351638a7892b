/*
 * Resolves an image URL to a local file for a DownloadListener. An empty URL fails at once, on the
 * calling thread. An existing non-empty file counts as a cache hit and is reported through
 * ImageCachedNotifyTask. Otherwise the URL scheme picks the route: content, drawable and assets go
 * to a background ImageDownloadTask, and HTTP and HTTPS go to httpManager.downloadToFile with a
 * ProgressReportingCallback. Any other scheme is reported through ImageUrlNullNotifyTask.
 */
package com.elrirel.mode;

import cancel.CancelChecker;

import com.elrirel.network.HttpManage;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class ImageLoadTask implements Runnable {
    final String url;
    final EmojiDataLayer dataLayer;
    final EmojiDataLayer.DownloadListener listener;
    final CancelChecker checker;
    public ImageLoadTask(EmojiDataLayer dataLayer, String url, EmojiDataLayer.DownloadListener listener, CancelChecker checker) {
        this.dataLayer = dataLayer;
        this.url = url;
        this.listener = listener;
        this.checker = checker;
    }
    @Override
    public void run() {
        if (this.url == null || this.url.length() < 1) {
            if (listener != null) {
                listener.onFailed2(HttpManage.eTYNetworkStatus.Fail, new Exception("url is null"));
            }
            return;
        }

        // File.length() returns 0 for a missing file, so an absent file and a zero-length leftover
        // both fall through to loading.
        String localPath = dataLayer.getLocalFilePathFromUrl(this.url);
        File file = new File(localPath);
        long filelen = file.length();
        if (file.exists() && filelen > 0) {
            try {
                // A hit sets the file's modification time to now. If that or the posting throws,
                // the error is logged and the image is loaded again.
                file.setLastModified(System.currentTimeMillis());
                ThreadUtils.runOnMainNow(new ImageCachedNotifyTask(this, localPath));
                return;
            } catch (Exception e) {AppLog.errorWithThrowable("MyDataLayer", e);}
        }

        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(url);
        if (scheme == ImageDownloader.Scheme.CONTENT || scheme == ImageDownloader.Scheme.DRAWABLE || scheme == ImageDownloader.Scheme.ASSETS) {
            ThreadUtils.runInBackground(new ImageDownloadTask(this, localPath));
        } else if (scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS) {
            // A file that exists at this point is empty, so it is removed before downloadToFile
            // writes to the same path; the checker is handed along so the download can be
            // cancelled.
            if (file.exists()) {
                FileUtils.deleteFile(localPath);
            }
            dataLayer.httpManager.downloadToFile(this.url, this.checker, localPath, dataLayer.new ProgressReportingCallback(localPath, listener));
        } else {
            ThreadUtils.runOnMainNow(new ImageUrlNullNotifyTask(this));
        }
    }
}
