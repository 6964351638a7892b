/*
 * Completes a StickerLoadTask request. It chooses between the server's reply and the cached list,
 * completes relative image URLs, and posts a page slice when the listener is still owed one. It
 * then writes the result to layer.stickerCache with a new refreshDate. Failures post
 * StickerFailureNotifyTask only when a listener exists.
 */
package com.elrirel.mode;

import com.elrirel.data.MyHttpResList;
import com.elrirel.data.MyStickerItem;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

/**
 * Handles sticker network responses, prefixing base URLs or falling back to the cache, and updates the cache on success.
 */
public class StickerFetchCallback implements HttpManage.ProgressCallback<MyHttpResList<MyStickerItem>> {

    /**
     * 0 unless StickerLoadTask already posted a cached slice and fetched only because the cache
     * was stale, in which case it is 1.
     */
    public final int pageIndex;
    public final StickerLoadTask loadTask;
    public final long startTime;
    public final long requestStamp;
    public final MyHttpResList<MyStickerItem> cachedList;

    public StickerFetchCallback(StickerLoadTask loadTask,
                                long startTime,
                                long requestStamp,
                                MyHttpResList<MyStickerItem> cachedList,
                                int pageIndex) {
        this.loadTask = loadTask;
        this.startTime = startTime;
        this.requestStamp = requestStamp;
        this.cachedList = cachedList;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onProgress3(String url, long progress, long total) {
        // no-op
    }

    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception error) {
        if (loadTask.listener != null) {
            ThreadUtils.post(new StickerFailureNotifyTask(this, status, error));
        }
    }

    @Override
    public void onSuccess(MyHttpResList<MyStickerItem> data) {
        MyHttpResList<MyStickerItem> payload = data;
        // A stamp equal to the one sent, or a null resList, means the cache is reused when one
        // exists. Without a cache, a null resList gives an empty page.
        if (cachedList != null && (requestStamp == payload.stamp || payload.resList == null)) {
            payload = cachedList;
        } else if (payload.resList != null && payload.baseUrl != null && payload.baseUrl.length() > 0) {
            // URLs without "http" count as relative: with baseUrl B, imageUrl a.png becomes B
            // followed by a.png, while absolute URLs stay as they are.
            for (MyStickerItem item : payload.resList) {
                if (item.imageUrl != null
                    && item.imageUrl.length() > 0
                    && !item.imageUrl.contains("http")) {
                    item.imageUrl = payload.baseUrl + item.imageUrl;
                }
            }
        }

        // A background refresh (pageIndex 1) without forceRefresh only updates the cache, since
        // its cached slice was already delivered.
        if (pageIndex < 1 || loadTask.forceRefresh) {
            ArrayList<MyStickerItem> sub = loadTask.layer.subList(payload, loadTask.startIndex - loadTask.pageNo, loadTask.pageIndex);
            if (loadTask.listener != null) {
                ThreadUtils.post(new StickerResultNotifyTask(this, sub));
            }
        }

        // refreshDate is set even when the cached list was reused, so the next StickerLoadTask
        // within syncIntervalMs serves it without a request.
        payload.refreshDate = System.currentTimeMillis();
        loadTask.layer.stickerCache.put(loadTask.cacheKey, payload);
    }
}
