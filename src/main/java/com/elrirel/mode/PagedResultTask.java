/*
 * Delivers a page of list results to the fetch task's listener and reports the page index as
 * callback.page + 1, for example page 2 when callback.page is 1.
 */
package com.elrirel.mode;

import java.util.ArrayList;

public class PagedResultTask implements Runnable {
    public final EmojiListCallback callback;
    public final ArrayList results;

    public PagedResultTask(EmojiListCallback callback, ArrayList results) {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        callback.fetchTask.listener.onFinish(results, callback.page + 1);
    }
}
