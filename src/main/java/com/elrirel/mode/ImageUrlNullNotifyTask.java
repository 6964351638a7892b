/*
 * Reports, if a listener exists, that ImageLoadTask found no supported scheme for the URL, putting
 * the URL into the exception message.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class ImageUrlNullNotifyTask implements Runnable {
    final ImageLoadTask loadTask;
    public ImageUrlNullNotifyTask(ImageLoadTask loadTask)
    {
        this.loadTask = loadTask;
    }
    @Override
    public void run() {
        if (loadTask.listener != null) {
            loadTask.listener.onFailed2(HttpManage.eTYNetworkStatus.Fail, new Exception(String.format("Failed to open file,url:%s", loadTask.url)));
        }
    }
}
