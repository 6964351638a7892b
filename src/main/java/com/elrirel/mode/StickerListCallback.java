/*
 * Handles the sticker list reply for a CachedStickerLoadTask. A reply with a new stamp and an item
 * array gets its relative imageUrl values prefixed with baseUrl; an unchanged stamp or missing
 * items select the cached list instead. The page is posted as StickerListSuccessTask when page is
 * below 1 or forceRefresh is set. Errors go to StickerListFailTask. A non-null result is stamped
 * and stored in stickerCache under the task's cacheKey.
 */
package com.elrirel.mode;

import com.elrirel.data.MyHttpResList;
import com.elrirel.data.MyStickerItem;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

public class StickerListCallback implements HttpManage.ProgressCallback<MyHttpResList<MyStickerItem>> {
    final CachedStickerLoadTask loadTask;
    final long requestTime;
    final long stamp;
    final MyHttpResList cachedList;
    final int page;
    public StickerListCallback(CachedStickerLoadTask loadTask, long requestTime, long stamp, MyHttpResList cache, int page)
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
            StickerListFailTask task = new StickerListFailTask(this, status, e);
            ThreadUtils.runOnMain(task);
        }
    }

    @Override
    public void onSuccess(MyHttpResList<MyStickerItem> resList) {
        long now = System.currentTimeMillis();
        // E.g. cached stamp 7 and reply stamp 7 select cachedList, which is null when nothing was
        // cached.
        if (stamp != resList.stamp && resList.resList != null) {
            String baseUrl = resList.baseUrl;
            if (baseUrl != null && baseUrl.length() > 0) {
                for (MyStickerItem item : resList.resList) {
                    // Every non-empty relative imageUrl gets the prefix; absolute ones are kept as they are.
                    if (item.imageUrl != null && item.imageUrl.length() > 0 && !item.imageUrl.contains("://"))
                        item.imageUrl = resList.baseUrl + item.imageUrl;
                }
            } else if (cachedList != null && cachedList.resList != null && cachedList.resList.size() > 0) {
                // no base url in the response: fall back to a non-empty cached list
                resList = cachedList;
            }
        } else {
            resList = cachedList;
        }

        if (page < 1 || loadTask.forceRefresh) {
            // The slice uses the load task's startIndex - pageNo and pageIndex.
            ArrayList<MyStickerItem> items = loadTask.layer.subList(resList, loadTask.startIndex - loadTask.pageNo, loadTask.pageIndex);
            if (loadTask.listener != null) {
                StickerListSuccessTask task = new StickerListSuccessTask(this, items);
                ThreadUtils.runOnMain(task);
            }
        }
        // A null list, which happens when a null cachedList was selected above, is neither stamped
        // nor cached.
        if (resList != null) {
            resList.refreshDate = System.currentTimeMillis();
            loadTask.layer.stickerCache.put(loadTask.cacheKey, resList);
        }
    }
}
