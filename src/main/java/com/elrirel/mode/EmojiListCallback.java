/*
 * Handles the network reply to an EmojiListFetchTask request. On success it chooses either the
 * fresh response or the list the task found in cache. It prefixes relative image URLs with the
 * response's baseUrl. It posts the requested page to the main thread as a PagedResultTask only
 * when page is below 1 or forceRefresh is set. On error it posts a PagedFailTask instead. The
 * chosen list gets a new refreshDate and is written back to emojiListCache under the task's key,
 * which is the date the next EmojiListFetchTask compares with cleanupIntervalMs.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpResList;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

public class EmojiListCallback implements HttpManage.ProgressCallback<MyHttpResList<MyEmojiItem>> {
    final EmojiListFetchTask fetchTask;
    final long requestTime;
    final long stamp;
    /**
     * The list the fetch task read from cache, possibly null; it replaces the response when the
     * stamps match or the response has no item array.
     */
    final MyHttpResList cachedList;
    /**
     * EmojiListFetchTask passes 0 or 1 here; 1 means a cached page already reached the listener,
     * so the fresh page is not delivered a second time.
     */
    final int page;
    public EmojiListCallback(EmojiListFetchTask task, long requestTime, long stamp, MyHttpResList cache, int page) {
        this.fetchTask = task;
        this.requestTime = requestTime;
        this.stamp = stamp;
        this.cachedList = cache;
        this.page = page;
    }
    @Override
    public void onProgress3(String url, long done, long total) {

    }

    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception e) {
        // The failure is posted only when a listener exists.
        if (fetchTask.listener != null) {
            PagedFailTask task = new PagedFailTask(this, status, e);
            ThreadUtils.runOnMain(task);
        }
    }

    @Override
    public void onSuccess(MyHttpResList<MyEmojiItem> list) {
        long now = System.currentTimeMillis();
        // Equal stamps, or a missing item array, select the cached list; e.g. cached stamp 7 and
        // reply stamp 7 means cachedList is used. Items are rewritten and recorded through addLike
        // only when baseUrl is non-empty.
        if (stamp != list.stamp && list.resList != null) {
            String baseUrl = list.baseUrl;
            if (baseUrl != null && baseUrl.length() > 0) {
                for (MyEmojiItem item : list.resList) {
                    fetchTask.dataLayer.addLike(item.resId, fetchTask.key);
                    // A URL counts as relative when it lacks "http": with baseUrl "B/" the value
                    // "a.png" becomes "B/a.png", while a value containing "http" is left as it is.
                    if (item.hqImageUrl != null && item.hqImageUrl.length() > 0 && !item.hqImageUrl.contains("http")) {
                        item.hqImageUrl = list.baseUrl + item.hqImageUrl;
                    }
                    if (item.mdImageUrl != null && item.mdImageUrl.length() > 0 && !item.mdImageUrl.contains("http")) {
                        item.mdImageUrl = list.baseUrl + item.mdImageUrl;
                    }
                    if (item.ldImageUrl != null && item.ldImageUrl.length() > 0 && !item.ldImageUrl.contains("http")) {
                        item.ldImageUrl = list.baseUrl + item.ldImageUrl;
                    }
                    // The webp fields are prefixed only when longer than 32 characters; shorter
                    // values stay as received.
                    if (item.webpUrl != null && item.webpUrl.length() > 32 && !item.webpUrl.contains("http")) {
                        item.webpUrl = list.baseUrl + item.webpUrl;
                    }
                    if (item.webpPreviewUrl != null && item.webpPreviewUrl.length() > 32 && !item.webpPreviewUrl.contains("http")) {
                        item.webpPreviewUrl = list.baseUrl + item.webpPreviewUrl;
                    }
                }
            }
        } else {
            list = cachedList;
        }

        // When EmojiListFetchTask sets forceRefresh, it passes page 0, so delivery happens either
        // way. The slice uses totalCount - offset and page, the same arguments the task applied to
        // the cached list.
        if (page < 1 || fetchTask.forceRefresh) {
            ArrayList<MyEmojiItem> items = fetchTask.dataLayer.subList(list, fetchTask.totalCount - fetchTask.offset, fetchTask.page);
            if (fetchTask.listener != null) {
                PagedResultTask task = new PagedResultTask(this, items);
                ThreadUtils.runOnMain(task);
            }
        }
        if (list != null) {
            list.refreshDate = System.currentTimeMillis();
        }
        // Storing the list after its refreshDate is updated restarts the cleanupIntervalMs window
        // that EmojiListFetchTask.run checks.
        fetchTask.dataLayer.emojiListCache.put(fetchTask.key, list);
    }
}
