/*
 * Reports a failed paged list fetch to the fetch task's listener with the network status and
 * exception; the page index sent is callback.page + 1, so a callback for page 0 reports page 1.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class PagedFailTask implements Runnable {
    public final EmojiListCallback callback;
    public final HttpManage.eTYNetworkStatus status;
    public final Exception throwable;

    public PagedFailTask(EmojiListCallback callback, HttpManage.eTYNetworkStatus status, Exception throwable) {
        this.callback = callback;
        this.status = status;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        callback.fetchTask.listener.onFailed(status, throwable, callback.page + 1);
    }
}
