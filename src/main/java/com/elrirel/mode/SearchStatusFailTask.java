/*
 * Forwards a network-layer search error to the search listener on the UI thread, passing through
 * the status and exception from SearchHttpCallback.onError with page index 1.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class SearchStatusFailTask implements Runnable {
    public final SearchHttpCallback callback;
    public final HttpManage.eTYNetworkStatus status;
    public final Exception throwable;

    public SearchStatusFailTask(SearchHttpCallback callback, HttpManage.eTYNetworkStatus status, Exception throwable) {
        this.callback = callback;
        this.status = status;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        callback.searchTask.listener.onFailed(status, throwable, 1);
    }
}
