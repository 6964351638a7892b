/*
 * Delivers the sticker slice chosen by StickerListCallback to the listener as page + 1, so page 0
 * is reported as 1. The callback checks for a listener before posting.
 */
package com.elrirel.mode;

import com.elrirel.data.MyStickerItem;

import java.util.ArrayList;

public class StickerListSuccessTask implements Runnable {
    final StickerListCallback callback;
    final ArrayList<MyStickerItem> items;
    public StickerListSuccessTask(StickerListCallback callback, ArrayList<MyStickerItem> items)
    {
        this.callback = callback;
        this.items = items;
    }
    @Override
    public void run() {
        callback.loadTask.listener.onFinish(items, callback.page + 1);
    }
}
