/*
 * Receives the server reply to a keyword search started by SearchTask and turns it into one page
 * of results. On success it completes relative image URLs with the reply's base URL, takes the tag
 * image from the first resource, keeps at most 50 items from the task's start index, caches the
 * whole reply under cacheKey and posts the slice to the UI thread. Both paths add the keyword to
 * recent searches, and each listener call is skipped when the task has no listener.
 */
package com.elrirel.mode;

import android.util.Log;

import com.elrirel.data.MyEmojiSearchItem;
import com.elrirel.data.MyEmojiSearchResult;
import com.elrirel.data.MyFeatureResourceTag;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

import app.lorrelin.MySetting;

public class SearchHttpCallback implements HttpManage.ProgressCallback<MyEmojiSearchResult> {
    public final SearchTask searchTask;
    public final long requestTime;
    public final String cacheKey;
    public SearchHttpCallback(SearchTask searchTask, long requestTime, String cacheKey) {
        this.searchTask = searchTask;
        this.requestTime = requestTime;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onProgress3(String url, long downloadSize, long contentLength) {
    }

    /**
     * 请求网络错误
     *
     * @param status    网络层错误码
     * @param throwable 原始的错误异常
     */
    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception throwable) {
        // On error the tag carries only the category and the keyword, with no image URL.
        MyFeatureResourceTag tag = new MyFeatureResourceTag();
        tag.catagory = searchTask.dataLayer.userIdCache;
        tag.tagName = searchTask.keyword;
        //添加到最近搜索
        searchTask.dataLayer.addRecentSearch(tag);
        if (searchTask.listener != null) {
            ThreadUtils.runOnUiThread(new SearchStatusFailTask(this, status, throwable));
        }
    }

    /**
     * 返回网络请求结果
     *
     * @param result 服务端反馈的请求结果
     */
    @Override
    public void onSuccess(MyEmojiSearchResult result) {

        try {
            long nowStamp = System.currentTimeMillis();
            MyFeatureResourceTag tag = new MyFeatureResourceTag();
            tag.catagory = searchTask.dataLayer.userIdCache;
            tag.tagName = searchTask.keyword;
            // This list stays empty when the reply is null or has no resources, so the listener
            // still gets an empty page 1.
            final ArrayList results = new ArrayList();
            if (result != null && result.resources != null && result.resources.size() > 0) {
                // A URL that does not contain "http" is treated as relative and prefixed with
                // baseurl, so a path "x/y.webp" becomes baseurl + "x/y.webp"; nothing is rewritten
                // when baseurl is null or empty.
                if (result.baseurl != null && result.baseurl.length() > 0) {
                    for (MyEmojiSearchItem item : result.resources) {
                        if (item.hqImageUrl != null && !item.hqImageUrl.contains("http")) {
                            item.hqImageUrl = result.baseurl + item.hqImageUrl;
                        }
                        if (item.mdImageUrl != null && !item.mdImageUrl.contains("http")) {
                            item.mdImageUrl = result.baseurl + item.mdImageUrl;
                        }
                        if (item.ldImageUrl != null && !item.ldImageUrl.contains("http")) {
                            item.ldImageUrl = result.baseurl + item.ldImageUrl;
                        }
                        if (item.webpUrl != null && !item.webpUrl.contains("http")) {
                            item.webpUrl = result.baseurl + item.webpUrl;
                        }
                        if (item.webpPreviewUrl != null && !item.webpPreviewUrl.contains("http")) {
                            item.webpPreviewUrl = result.baseurl + item.webpPreviewUrl;
                        }
                    }
                }
                //更新搜索结果的图标
                tag.imageUrl = MySetting.getInstance().getSearchImageUrl(result.resources.get(0));

                // SearchTask compares this refreshDate against its reuse window when it later
                // reads the reply back from the cache.
                result.refreshDate = System.currentTimeMillis();
                // Example: 120 resources with startIndex 100 gives min(50, 20) = 20, so
                // subList(100, 120); with startIndex 130 size is -10 and nothing is added.
                int size = Math.min(50, result.resources.size() - searchTask.startIndex);
                if (size > 0)
                    results.addAll(result.resources.subList(searchTask.startIndex, searchTask.startIndex + size));
            }
            // The whole reply is cached, not just the slice, so a later call with the same
            // keyword, type and page number can be sliced from it, and the request for the next
            // page number reads its searchHandle from here.
            if (result != null) {
                searchTask.dataLayer.searchCache.put(cacheKey, result);
            }

            if (searchTask.listener != null) {
                ThreadUtils.runOnUiThread(new SearchSuccessTask(this, results));
            }
            searchTask.dataLayer.addRecentSearch(tag);
        } catch (Exception e) {
            // The exception is logged with the keyword and, when there is a listener, reported as
            // a failure on page 1.
            Log.e("MyDataLayer", "searchEmojiByKeyword.onFinish: " + searchTask.keyword, e);
            if (searchTask.listener != null) {
                ThreadUtils.runOnUiThread(new SearchFailTask(this, e));
            }
        }

    }
}
