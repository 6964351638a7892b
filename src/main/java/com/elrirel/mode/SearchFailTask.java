/*
 * Reports an exception raised while SearchHttpCallback was handling a successful reply, passing
 * status Fail and page index 1 to the search listener.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class SearchFailTask implements Runnable {
    public final SearchHttpCallback callback;
    public final Exception e;

    public SearchFailTask(SearchHttpCallback callback, Exception e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        callback.searchTask.listener.onFailed(HttpManage.eTYNetworkStatus.Fail, e, 1);
    }
}
