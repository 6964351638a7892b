/*
 * Runs one page of a keyword search. It first looks in the data layer's search cache under a key
 * built from the keyword, type and page number, and serves at most 50 items from startIndex when
 * the cached reply has items and is fresh. Otherwise it sends a network search, passes along the
 * previous page's search handle when that page is cached, and stores the request in handle.task.
 * SearchHttpCallback handles the reply, and every listener result is posted to the UI thread.
 */
package com.elrirel.mode;

import android.util.Log;

import com.elrirel.data.MyEmojiSearchItem;
import com.elrirel.data.MyEmojiSearchResult;
import com.elrirel.data.MyFeatureResourceTag;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

import app.lorrelin.MySetting;

public class SearchTask implements Runnable {
    public final EmojiDataLayer dataLayer;
    public final String keyword;
    public final int type;
    public final int pageNumber;
    public final int startIndex;
    public final EmojiDataLayer.ResultListener listener;
    public final EmojiDataLayer.TaskHandle handle;

    public SearchTask(EmojiDataLayer dataLayer, String keyword, int type, int pageNumber, int startIndex, EmojiDataLayer.ResultListener listener, EmojiDataLayer.TaskHandle handle) {
        this.dataLayer = dataLayer;
        this.keyword = keyword;
        this.type = type;
        this.pageNumber = pageNumber;
        this.startIndex = startIndex;
        this.listener = listener;
        this.handle = handle;
    }

    @Override
    public void run() {
        try {
            // The same key is handed to SearchHttpCallback, which stores the reply under it, so
            // the next call with the same keyword, type and page number finds it here.
            String cacheKey = EmojiDataLayer.getUniqueCacheKey("emojisearch" + keyword + type + "pn" + pageNumber);
            final MyEmojiSearchResult cachedResult = dataLayer.getFromCache(dataLayer.searchCache, cacheKey);
            if (cachedResult != null && cachedResult.resources != null && cachedResult.resources.size() > 0) {
                long nowStamp = System.currentTimeMillis();
                long cacheTime = cachedResult.refreshDate;
                MyEmojiSearchItem item = cachedResult.resources.get(0);
                //添加到最近搜索
                MyFeatureResourceTag tag = new MyFeatureResourceTag();
                tag.catagory = dataLayer.userIdCache;
                tag.tagName = keyword;
                tag.imageUrl = MySetting.getInstance().getImageUrl(EmojiDataLayer.toEmojiItem(item));
                // cached results are reused for 12 minutes
                if (nowStamp - cacheTime < 720000L) {
                    // A size of 0 (startIndex exactly at the end) still returns an empty list
                    // through SearchResultListTask and records the search; a negative size, such
                    // as 40 items with startIndex 60, goes to EmptySearchResultTask and skips the
                    // recent-search record.
                    int size = Math.min(50, cachedResult.resources.size() - startIndex);
                    if (size >= 0) {
                        final ArrayList cached = new ArrayList(size);

                        if (size > 0)
                            cached.addAll(cachedResult.resources.subList(startIndex, startIndex + size));

                        if (listener != null) {
                            ThreadUtils.runOnUiThread(new SearchResultListTask(this, cached));
                        }
                        dataLayer.addRecentSearch(tag);
                        return;
                    }
                    ArrayList cached = new ArrayList();
                    if (listener != null) {
                        ThreadUtils.runOnUiThread(new EmptySearchResultTask(this, cached));
                    }
                    return;
                }

            }

            // A stale or empty cache entry falls through to here. For page 0, or when the previous
            // page's reply is not in the cache, the initial value is sent as the search handle.
            String searchHandle = "";
            if (pageNumber > 0) {
                String cacheKey2 = EmojiDataLayer.getUniqueCacheKey("emojisearch" + keyword + type + "pn" + (pageNumber - 1));
                MyEmojiSearchResult previousResult = dataLayer.searchCache.get(cacheKey2);
                if (previousResult != null)
                    searchHandle = previousResult.searchHandle;
            }
            long requestTime = System.currentTimeMillis();
            handle.task = dataLayer.httpManager.searchEmoji(keyword, type, searchHandle, new SearchHttpCallback(this, requestTime, cacheKey));
        } catch (Exception e) {
            // The exception is logged and, when there is a listener, reported as status Fail on
            // page 1.
            Log.e("MyDataLayer", "searchEmojiByKeyword: ", e);
            if (listener != null) {
                ThreadUtils.runOnUiThread(new SearchErrorTask(this, e));
            }
        }
    }
}
