/*
 * Handles the reply to EmojiListLoadTask's getEmojiHotList request. A null reply becomes an empty
 * MyHttpResList. A reply with a new stamp, or any reply when nothing was cached, has its relative
 * image URLs prefixed and its items recorded with addLike, provided it carries an item array and a
 * baseUrl; otherwise the cached list is reused. The page is delivered through EmojiListSuccessTask
 * only when page is below 1 or forceRefresh is set. The chosen list is stamped with refreshDate
 * and stored in emojiListCache. Errors go to EmojiListFailTask on the main thread.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpResList;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

public class EmojiListLoadCallback implements HttpManage.ProgressCallback<MyHttpResList<MyEmojiItem>> {
    final EmojiListLoadTask loadTask;
    final long requestTime;
    final long stamp;
    final MyHttpResList cachedList;
    /**
     * 1 when EmojiListLoadTask already served the page from cache, else 0; the fail and success
     * tasks report page + 1.
     */
    final int page;
    public EmojiListLoadCallback(EmojiListLoadTask loadTask, long requestTime, long stamp, MyHttpResList cache, int page)
    {
        this.loadTask = loadTask;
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
        if (loadTask.listener != null) {
            EmojiListFailTask task = new EmojiListFailTask(this, status, e);
            ThreadUtils.runOnMain(task);
        }
    }

    @Override
    public void onSuccess(MyHttpResList<MyEmojiItem> resList) {
        // Replacing null lets the stamp comparison and the cache write below run without a null
        // check.
        if (resList == null) {
            resList = new MyHttpResList<>();
        }
        long now = System.currentTimeMillis();
        // A response whose stamp equals the cached one means nothing changed, so the cached list
        // is used when one exists.
        if ((stamp != resList.stamp || cachedList == null) && resList.resList != null) {
            String baseUrl = resList.baseUrl;
            // Prefixing and addLike both need a non-empty baseUrl: with baseUrl "B/" the value
            // "a.png" becomes "B/a.png", while values that already contain "http" are kept.
            if (baseUrl != null && baseUrl.length() > 0) {
                for (MyEmojiItem item : resList.resList) {
                    loadTask.dataLayer.addLike(item.resId, loadTask.key);
                    if (item.hqImageUrl != null && item.hqImageUrl.length() > 0 && !item.hqImageUrl.contains("http")) {
                        item.hqImageUrl = resList.baseUrl + item.hqImageUrl;
                    }
                    if (item.mdImageUrl != null && item.mdImageUrl.length() > 0 && !item.mdImageUrl.contains("http")) {
                        item.mdImageUrl = resList.baseUrl + item.mdImageUrl;
                    }
                    if (item.ldImageUrl != null && item.ldImageUrl.length() > 0 && !item.ldImageUrl.contains("http")) {
                        item.ldImageUrl = resList.baseUrl + item.ldImageUrl;
                    }
                    // The webp fields are prefixed only when longer than 32 characters.
                    if (item.webpUrl != null && item.webpUrl.length() > 32 && !item.webpUrl.contains("http")) {
                        item.webpUrl = resList.baseUrl + item.webpUrl;
                    }
                    if (item.webpPreviewUrl != null && item.webpPreviewUrl.length() > 32 && !item.webpPreviewUrl.contains("http")) {
                        item.webpPreviewUrl = resList.baseUrl + item.webpPreviewUrl;
                    }
                }
            }
        } else if (cachedList != null) {
            // Without a cached list the response itself is kept.
            resList = cachedList;
        }

        // With forceRefresh set, EmojiListLoadTask passes page 0, so EmojiListSuccessTask reports
        // page 1 in every delivered case.
        if (page < 1 || loadTask.forceRefresh) {
            ArrayList<MyEmojiItem> items = loadTask.dataLayer.subList(resList, loadTask.totalCount - loadTask.offset, loadTask.page);
            if (loadTask.listener != null) {
                EmojiListSuccessTask task = new EmojiListSuccessTask(this, items);
                ThreadUtils.runOnMain(task);
            }
        }
        // resList is non-null here: a null reply was replaced above, and cachedList only takes its
        // place when non-null. The new refreshDate restarts the syncIntervalMs window that
        // EmojiListLoadTask checks.
        resList.refreshDate = System.currentTimeMillis();
        loadTask.dataLayer.emojiListCache.put(loadTask.key, resList);
    }
}
