/*
 * Delivers a slice taken from a fresh cached search reply to the listener as page 1; SearchTask
 * posts it on the UI thread.
 */
package com.elrirel.mode;

import java.util.ArrayList;

public class SearchResultListTask implements Runnable {
    public final SearchTask searchTask;
    public final ArrayList results;

    public SearchResultListTask(SearchTask searchTask, ArrayList results) {
        this.searchTask = searchTask;
        this.results = results;
    }

    @Override
    public void run() {
        searchTask.listener.onFinish(results, 1);
    }
}
