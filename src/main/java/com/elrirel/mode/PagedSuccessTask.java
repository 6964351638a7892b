/*
 * Delivers list results to the fetch task's listener, always reported as page 1 whatever page the
 * fetch task is on.
 */
package com.elrirel.mode;

import java.util.ArrayList;

public class PagedSuccessTask implements Runnable {
    public final EmojiListFetchTask fetchTask;
    public final ArrayList results;

    public PagedSuccessTask(EmojiListFetchTask fetchTask, ArrayList results) {
        this.fetchTask = fetchTask;
        this.results = results;
    }

    @Override
    public void run() {
        fetchTask.listener.onFinish(results, 1);
    }
}
