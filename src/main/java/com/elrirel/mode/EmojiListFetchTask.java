/*
 * Serves one page of an emoji list, first from emojiListCache and then, when needed, through
 * httpManager.getEmojiNewList. A cache hit for the page is posted to the listener as a
 * PagedSuccessTask. If the cached refreshDate is younger than cleanupIntervalMs, the run ends
 * there. Otherwise the request goes out with the cached stamp and an EmojiListCallback carrying
 * the cached list and a flag telling whether a cached page was shown. The returned request handle
 * is kept in handle.task, and any exception is printed and swallowed.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpResList;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

public class EmojiListFetchTask implements Runnable {
    final String key;
    final int totalCount;
    final int offset;
    final int page;
    final boolean forceRefresh;
    final EmojiDataLayer.ResultListener listener;
    final EmojiDataLayer dataLayer;
    final String keyword;
    final EmojiDataLayer.TaskHandle handle;

    public EmojiListFetchTask(EmojiDataLayer dataLayer, String key, int totalCount, int offset, int page, boolean forceRefresh, EmojiDataLayer.ResultListener listener, EmojiDataLayer.TaskHandle handle, String keyword)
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
            ArrayList<MyEmojiItem> items = dataLayer.subList(list, this.totalCount - this.offset, this.page);
            long stamp = 0;
            int bCache = 0;
            // A cache hit needs both a cached list and a non-empty slice. The stamp is taken even
            // under forceRefresh, but forceRefresh skips delivering the cached page.
            if (list != null && items.size() > 0) {
                stamp = list.stamp;
                if (!forceRefresh) {
                    for (MyEmojiItem e : items) {
                        dataLayer.addLike(e.resId, key);
                    }
                    if (listener != null) {
                        // bCache becomes 1 only when a listener exists and the cached page is
                        // posted, so EmojiListCallback skips its own delivery.
                        bCache = 1;
                        PagedSuccessTask task = new PagedSuccessTask(this, items);
                        ThreadUtils.runOnMainDelayed(task, 0);
                    }

                    // E.g. refreshDate 1000, now 5000, cleanupIntervalMs 10000: the age of 4000 is
                    // under the limit, so handle.future is cleared and no request is made.
                    if (System.currentTimeMillis() - list.refreshDate < dataLayer.cleanupIntervalMs) {
                        handle.future = null;
                        return;
                    }
                }
            }
            long requestTime = System.currentTimeMillis();
            handle.task = dataLayer.httpManager.getEmojiNewList(this.keyword, this.offset, 40, stamp, new EmojiListCallback(this, requestTime, stamp, list, bCache));
        } catch (Exception e) { e.printStackTrace();}
    }
}
