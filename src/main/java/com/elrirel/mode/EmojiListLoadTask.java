/*
 * Loads one page of the emoji list served by getEmojiHotList, cache first. When emojiListCache
 * holds a non-empty slice for this page and forceRefresh is off, the items are recorded with
 * addLike and posted as EmojiListLoadedTask. If the cached refreshDate is within syncIntervalMs,
 * the run stops without a request. Otherwise getEmojiHotList is called with the cached stamp, or 0
 * on a miss, and an EmojiListLoadCallback holding the cached list and a flag saying whether the
 * cache served the page. Exceptions are printed and swallowed.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpResList;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

public class EmojiListLoadTask implements Runnable {
    final String key;
    final int totalCount;
    final int offset;
    final int page;
    final boolean forceRefresh;
    final EmojiDataLayer.ResultListener listener;
    final EmojiDataLayer dataLayer;
    final String keyword;
    final EmojiDataLayer.TaskHandle handle;

    public EmojiListLoadTask(EmojiDataLayer dataLayer, String key, int totalCount, int offset, int page, boolean forceRefresh, EmojiDataLayer.ResultListener listener, EmojiDataLayer.TaskHandle handle, String keyword)
    {
        this.dataLayer = dataLayer;
        this.key = key;
        this.totalCount = totalCount;
        this.offset = offset;
        this.page = page;
        this.forceRefresh = forceRefresh;
        this.listener = listener;
        this.handle = handle;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        try {
            MyHttpResList<MyEmojiItem> list = (MyHttpResList<MyEmojiItem>) dataLayer.getFromCache(dataLayer.emojiListCache, key);
            // The slice uses totalCount - offset and page; EmojiListLoadCallback applies the same
            // arguments to the fresh list.
            ArrayList<MyEmojiItem> items = dataLayer.subList(list, this.totalCount - this.offset, this.page);
            long stamp = 0;
            int bCache = 0;
            if (list != null && items.size() > 0) {
                stamp = list.stamp;
                if (!forceRefresh) {
                    // The flag is set whenever the cache serves the page, with or without a
                    // listener, so the callback then skips its own delivery.
                    bCache = 1;
                    for (MyEmojiItem e : items) {
                        dataLayer.addLike(e.resId, key);
                    }
                    if (listener != null) {
                        EmojiListLoadedTask task = new EmojiListLoadedTask(this, items);
                        ThreadUtils.runOnMain(task);
                    }
                    // E.g. refreshDate 2000, now 3000, syncIntervalMs 5000: the age of 1000 is
                    // under the limit, so handle.future is cleared and no request follows.
                    if (System.currentTimeMillis() - list.refreshDate < dataLayer.syncIntervalMs) {
                        handle.future = null;
                        return;
                    }
                }
            }
            long requestTime = System.currentTimeMillis();
            // The request handle returned by httpManager is kept in handle.task.
            handle.task = dataLayer.httpManager.getEmojiHotList(this.keyword, this.offset, 40, stamp, new EmojiListLoadCallback(this, requestTime, stamp, list, bCache));
        } catch (Exception e) { e.printStackTrace();}
    }
}
