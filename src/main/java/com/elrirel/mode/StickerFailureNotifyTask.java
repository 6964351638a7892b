/*
 * Reports a failed sticker request to StickerLoadTask's listener with pageIndex + 1 as the third
 * argument: 1 for a first or forced load, 2 for a background refresh after a cached page was
 * posted.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

/**
 * Task that surfaces sticker network failures to the listener.
 */
public class StickerFailureNotifyTask implements Runnable {

    public final StickerFetchCallback callback;
    public final HttpManage.eTYNetworkStatus status;
    public final Exception error;

    public StickerFailureNotifyTask(StickerFetchCallback callback,
                                    HttpManage.eTYNetworkStatus status,
                                    Exception error) {
        this.callback = callback;
        this.status = status;
        this.error = error;
    }

    @Override
    public void run() {
        callback.loadTask.listener.onFailed(status, error, callback.pageIndex + 1);
    }
}
