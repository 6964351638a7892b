/*
 * Delivers the cached page found by EmojiListLoadTask to its listener on the main thread, always
 * as page 1; the task checks for a listener before posting it.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;

import java.util.ArrayList;

public class EmojiListLoadedTask implements Runnable {
    final EmojiListLoadTask loadTask;
    final ArrayList<MyEmojiItem> items;
    public EmojiListLoadedTask(EmojiListLoadTask loadTask, ArrayList<MyEmojiItem> items)
    {
        this.loadTask = loadTask;
        this.items = items;
    }
    @Override
    public void run() {
        loadTask.listener.onFinish(items, 1);
    }
}
