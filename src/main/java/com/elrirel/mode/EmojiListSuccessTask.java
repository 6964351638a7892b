/*
 * Delivers the page sliced by EmojiListLoadCallback to the listener as page + 1. That is 1
 * whenever the callback delivers, because EmojiListLoadTask passes 0 in those cases.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;

import java.util.ArrayList;

public class EmojiListSuccessTask implements Runnable {
    final EmojiListLoadCallback callback;
    final ArrayList<MyEmojiItem> items;
    public EmojiListSuccessTask(EmojiListLoadCallback callback, ArrayList<MyEmojiItem> items)
    {
        this.callback = callback;
        this.items = items;
    }
    @Override
    public void run() {
        callback.loadTask.listener.onFinish(items, callback.page + 1);
    }
}
