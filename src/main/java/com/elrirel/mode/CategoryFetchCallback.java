/*
 * Receives the category list requested by CategoryLoadTask and decides whether it replaces the
 * entry in layer.keywordCache. A reply equal to the cached list, or an empty reply when nothing is
 * cached, changes nothing. Any other non-null reply is stored under the task's cacheKey and, when
 * a listener exists, posted through CategoryResultNotifyTask. Every path clears
 * loadTask.handle.task.
 */
package com.elrirel.mode;

import android.text.TextUtils;
import android.util.Log;

import com.elrirel.data.MyHttpResList;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles category responses, updating the cache and listener on success.
 */
public class CategoryFetchCallback implements HttpManage.ProgressCallback<List<String>> {

    public final CategoryLoadTask loadTask;
    public final long startTime;
    public final MyHttpResList<String> cached;

    public CategoryFetchCallback(CategoryLoadTask loadTask,
                                 long startTime,
                                 MyHttpResList<String> cached) {
        this.loadTask = loadTask;
        this.startTime = startTime;
        this.cached = cached;
    }

    @Override
    public void onProgress3(String url, long progress, long total) {
        // no-op
    }

    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception error) {
        // Errors only clear the handle and log; the listener is not told, so any cached categories
        // already posted stay shown.
        loadTask.handle.task = null;
        Log.d("MyDataLayer", "onFailed: get catagories, status:" + status, error);
    }

    @Override
    public void onSuccess(List<String> data) {
        if (data != null) {
            if (cached != null && cached.resList != null && cached.resList.size() > 0) {
                if (data.size() == cached.resList.size()) {
                    int count = 0;
                    // Compares position by position with TextUtils.equals. Example: cached [a, b]
                    // and data [a, c] give count 1, not 2, so the reply is stored and posted; the
                    // same items in another order also count as a change.
                    for (int vIndex = 0; vIndex < cached.resList.size(); vIndex++) {
                        if (TextUtils.equals(cached.resList.get(vIndex), data.get(vIndex))) {
                            count++;
                        }
                    }
                    if (count == cached.resList.size()) {
                        loadTask.handle.task = null;
                        return;
                    }
                }
            } else {
                // With nothing cached, an empty reply is dropped; with cached content, an empty
                // reply differs in size and replaces it.
                if (data.size() <= 0) {
                    loadTask.handle.task = null;
                    return;
                }
            }
            MyHttpResList<String> newList = new MyHttpResList<>();
            // For an empty reply, resList keeps whatever MyHttpResList starts with, so the stored
            // entry holds no items from the reply.
            if (data.size() > 0) {
                newList.resList = new ArrayList<>();
                newList.resList.addAll(data);
            }
            loadTask.layer.keywordCache.put(loadTask.cacheKey, newList);
            if (loadTask.listener != null) {
                ThreadUtils.post(new CategoryResultNotifyTask(this, data));
            }
        }
        loadTask.handle.task = null;
    }
}
