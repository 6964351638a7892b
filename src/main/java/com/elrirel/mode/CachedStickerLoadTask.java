/*
 * Serves a slice of the cached sticker list for a keyword, then decides whether to ask the server
 * for the new-list feed. run reads layer.stickerCache under cacheKey and slices it with
 * layer.subList. Unless forceRefresh is set, it posts a non-empty slice to StickerListLoadedTask
 * with ThreadUtils.postDelayed, and stops when the cache is younger than layer.cleanupIntervalMs.
 * Otherwise it calls getStickerNewList with a StickerListCallback and keeps the request in
 * handle.task.
 */
package com.elrirel.mode;

import com.elrirel.data.MyHttpResList;
import com.elrirel.data.MyStickerItem;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

/**
 * Worker task that serves cached sticker pages before deciding whether a network refresh is needed.
 */
public class CachedStickerLoadTask implements Runnable {

    public final EmojiDataLayer layer;
    public final String keyword;
    public final int pageNo;
    public final int pageIndex;
    public final int startIndex;
    public final String cacheKey;
    /**
     * When true, the cached slice is neither delivered nor allowed to end the run early; only its
     * stamp is sent with the request.
     */
    public final boolean forceRefresh;
    public final EmojiDataLayer.ResultListener listener;
    public final EmojiDataLayer.TaskHandle handle;

    public CachedStickerLoadTask(EmojiDataLayer layer,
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
            // The slice offset is startIndex - pageNo; for example, startIndex 40 and pageNo 40
            // give offset 0.
            ArrayList<MyStickerItem> cachedChunk = layer.subList(cache, startIndex - pageNo, pageIndex);
            boolean hasCachedResult = false;
            long cacheStamp = 0L;

            // An empty slice counts as a miss, so cacheStamp stays 0 for the request.
            if (cache != null && cachedChunk.size() > 0) {
                cacheStamp = cache.stamp;
                if (!forceRefresh) {
                    if (listener != null) {
                        ThreadUtils.postDelayed(new StickerListLoadedTask(this, cachedChunk), 0L);
                        // The flag becomes true only when a listener was actually given the cached
                        // slice, so the callback receives 1 only after a real delivery.
                        hasCachedResult = true;
                    }
                    long elapsed = System.currentTimeMillis() - cache.refreshDate;
                    // Example: a cache refreshed 1000 ms ago with an interval of 5000 ms returns
                    // here without a request, after clearing handle.future; at 6000 ms the code
                    // falls through to the network call.
                    if (elapsed < layer.cleanupIntervalMs) {
                        handle.future = null;
                        return;
                    }
                }
            }

            long requestTime = System.currentTimeMillis();
            // The page size is fixed at 40.
            handle.task = layer.httpManager.getStickerNewList(
                keyword,
                pageNo,
                40,
                cacheStamp,
                new StickerListCallback(this, requestTime, cacheStamp, cache, hasCachedResult ? 1 : 0)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
