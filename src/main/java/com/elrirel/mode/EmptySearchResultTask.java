/*
 * Hands the search task's listener an empty list as page 1; SearchTask posts it on the UI thread
 * when the start index lies past the end of the cached results.
 */
package com.elrirel.mode;

import java.util.ArrayList;

public class EmptySearchResultTask implements Runnable {
    public final SearchTask searchTask;
    public final ArrayList results;

    public EmptySearchResultTask(SearchTask searchTask, ArrayList results) {
        this.searchTask = searchTask;
        this.results = results;
    }

    @Override
    public void run() {
        searchTask.listener.onFinish(results, 1);
    }
}
