/*
 * Reports a StickerListCallback error to the load task's listener on the main thread with page +
 * 1; the callback posts it only when a listener exists.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class StickerListFailTask implements Runnable {
    final StickerListCallback callback;
    final HttpManage.eTYNetworkStatus status;
    final Exception error;
    public StickerListFailTask(StickerListCallback callback, HttpManage.eTYNetworkStatus status, Exception error)
    {
        this.callback = callback;
        this.status = status;
        this.error = error;
    }
    @Override
    public void run() {
        callback.loadTask.listener.onFailed(status, error, callback.page + 1);
    }
}
