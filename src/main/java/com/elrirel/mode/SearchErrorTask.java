/*
 * Reports an exception thrown while SearchTask was starting a search to the listener, with status
 * Fail and page index 1; SearchTask posts it on the UI thread.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class SearchErrorTask implements Runnable {
    public final SearchTask searchTask;
    public final Exception e;

    public SearchErrorTask(SearchTask searchTask, Exception e) {
        this.searchTask = searchTask;
        this.e = e;
    }

    @Override
    public void run() {
        searchTask.listener.onFailed(HttpManage.eTYNetworkStatus.Fail, e, 1);
    }
}
