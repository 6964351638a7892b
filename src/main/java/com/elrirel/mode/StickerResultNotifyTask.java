/*
 * Delivers the page slice chosen by StickerFetchCallback to the listener, numbering it pageIndex +
 * 1, which is 1 for a first or forced fetch from StickerLoadTask.
 */
package com.elrirel.mode;

import com.elrirel.data.MyStickerItem;

import java.util.ArrayList;

/**
 * Task that dispatches sticker pages to the {@link EmojiDataLayer.ResultListener}.
 */
public class StickerResultNotifyTask implements Runnable {

    public final StickerFetchCallback callback;
    public final ArrayList<MyStickerItem> stickers;

    public StickerResultNotifyTask(StickerFetchCallback callback, ArrayList<MyStickerItem> stickers) {
        this.callback = callback;
        this.stickers = stickers;
    }

    @Override
    public void run() {
        callback.loadTask.listener.onFinish(stickers, callback.pageIndex + 1);
    }
}
