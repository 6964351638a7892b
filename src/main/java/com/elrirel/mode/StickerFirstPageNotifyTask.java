/*
 * Delivers the cached slice that StickerLoadTask found to its listener, always with 1 as the
 * second onFinish argument, the same value StickerResultNotifyTask sends after a first fetch.
 */
package com.elrirel.mode;

import com.elrirel.data.MyStickerItem;

import java.util.ArrayList;

/**
 * Task that pushes cached sticker pages to the initial requester.
 */
public class StickerFirstPageNotifyTask implements Runnable {

    public final StickerLoadTask loadTask;
    public final ArrayList<MyStickerItem> stickers;

    public StickerFirstPageNotifyTask(StickerLoadTask loadTask, ArrayList<MyStickerItem> stickers) {
        this.loadTask = loadTask;
        this.stickers = stickers;
    }

    @Override
    public void run() {
        loadTask.listener.onFinish(stickers, 1);
    }
}
