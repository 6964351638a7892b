/*
 * Loads a page of hot stickers for a keyword, serving layer.stickerCache first. run slices the
 * list cached under cacheKey and, unless forceRefresh is set, posts a non-empty slice through
 * StickerFirstPageNotifyTask. It returns when that cache is younger than layer.syncIntervalMs.
 * Otherwise it calls getStickerHotList and lets StickerFetchCallback deliver and cache the reply,
 * keeping the request in handle.task.
 */
package com.elrirel.mode;

import com.elrirel.data.MyHttpResList;
import com.elrirel.data.MyStickerItem;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

/**
 * Executes sticker queries, reusing cache when possible and deciding whether a network refresh is required.
 */
public class StickerLoadTask implements Runnable {

    public final EmojiDataLayer layer;
    public final String keyword;
    public final int pageNo;
    public final int pageIndex;
    public final int startIndex;
    public final String cacheKey;
    public final boolean forceRefresh;
    public final EmojiDataLayer.ResultListener listener;
    public final EmojiDataLayer.TaskHandle handle;

    public StickerLoadTask(EmojiDataLayer layer,
                           String cacheKey,
                           int startIndex,
                           int pageNo,
                           int pageIndex,
                           boolean forceRefresh,
                           EmojiDataLayer.ResultListener listener,
                           EmojiDataLayer.TaskHandle handle,
                           String keyword) {
        this.layer = layer;
        this.cacheKey = cacheKey;
        this.startIndex = startIndex;
        this.pageNo = pageNo;
        this.pageIndex = pageIndex;
        this.forceRefresh = forceRefresh;
        this.listener = listener;
        this.handle = handle;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        try {
            MyHttpResList<MyStickerItem> cache = (MyHttpResList<MyStickerItem>) layer.getFromCache(layer.stickerCache, cacheKey);
            // The slice offset is startIndex - pageNo; for example, startIndex 80 and pageNo 40
            // give offset 40.
            ArrayList<MyStickerItem> cachedList = layer.subList(cache, startIndex - pageNo, pageIndex);
            boolean refreshIfNeeded = false;
            long cachedStamp = 0L;

            if (cache != null && cachedList.size() > 0) {
                // The stamp is sent even under forceRefresh, so the callback can still fall back
                // to this cache when the server returns the same stamp.
                cachedStamp = cache.stamp;
                if (!forceRefresh) {
                    if (listener != null) {
                        ThreadUtils.post(new StickerFirstPageNotifyTask(this, cachedList));
                    }
                    long elapsed = System.currentTimeMillis() - cache.refreshDate;
                    if (elapsed < layer.syncIntervalMs) {
                        handle.future = null;
                        return;
                    }
                    // Records that the listener already has cached data; passed on as 1, it stops
                    // StickerFetchCallback from posting the refreshed page again.
                    refreshIfNeeded = true;
                }
            }

            long start = System.currentTimeMillis();
            // 40 is the page size; cachedStamp is 0 when no usable cached slice exists.
            handle.task = layer.httpManager.getStickerHotList(
                keyword,
                pageNo,
                40,
                cachedStamp,
                new StickerFetchCallback(this, start, cachedStamp, cache, refreshIfNeeded ? 1 : 0)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
