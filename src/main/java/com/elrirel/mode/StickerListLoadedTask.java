/*
 * Hands cached sticker items from CachedStickerLoadTask to its listener as page 1. The listener is
 * called without a check, so whoever posts this must ensure one is set.
 */
package com.elrirel.mode;

import com.elrirel.data.MyStickerItem;

import java.util.ArrayList;

public class StickerListLoadedTask implements Runnable {
    final CachedStickerLoadTask loadTask;
    final ArrayList<MyStickerItem> items;
    public StickerListLoadedTask(CachedStickerLoadTask loadTask, ArrayList<MyStickerItem> items)
    {
        this.loadTask = loadTask;
        this.items = items;
    }
    @Override
    public void run() {
        loadTask.listener.onFinish(items, 1);
    }
}
