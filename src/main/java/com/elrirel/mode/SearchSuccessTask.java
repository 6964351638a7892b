/*
 * Delivers the slice of a fresh server search reply to the listener as page 1, posted on the UI
 * thread by SearchHttpCallback.
 */
package com.elrirel.mode;

import java.util.ArrayList;

public class SearchSuccessTask implements Runnable {
    public final SearchHttpCallback callback;
    public final ArrayList results;

    public SearchSuccessTask(SearchHttpCallback callback, ArrayList results) {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        callback.searchTask.listener.onFinish(results, 1);
    }
}
