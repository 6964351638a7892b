/*
 * Runs on the main thread to report an EmojiListLoadCallback error to the load task's listener,
 * with the callback's page plus one: 0 becomes 1 and 1 becomes 2. onError checks the listener
 * before posting this.
 */
package com.elrirel.mode;

import com.elrirel.network.HttpManage;

public class EmojiListFailTask implements Runnable {
    final EmojiListLoadCallback callback;
    final HttpManage.eTYNetworkStatus status;
    final Exception error;
    public EmojiListFailTask(EmojiListLoadCallback callback, HttpManage.eTYNetworkStatus status, Exception error)
    {
        this.callback = callback;
        this.status = status;
        this.error = error;
    }
    @Override
    public void run() {
        callback.loadTask.listener.onFailed(status, error, callback.page + 1);
    }
}
