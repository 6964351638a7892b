/*
 * Finishes a like toggle after EmojiLikeToggleTask has already changed the local count. On an ok
 * reply it may adopt the server's count, save the returned item and repost RES_LIKE_CHANGE_EVENT,
 * then gives the listener the final count. Other replies and errors go to onFailed, and both
 * onError and onSuccess remove the item's pending-like mark.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.network.HttpManage;

import java.util.ArrayList;
import java.util.HashMap;

import app.lorrelin.EventBus;

/**
 * Handles responses from the remote like service, updates cached like counts, and stores server-provided data.
 */
public class EmojiLikeCallback implements HttpManage.ProgressCallback<MyHttpReturnValue<MyEmojiItem>> {

    public final EmojiLikeToggleTask toggleTask;
    /**
     * The count the toggle task wrote just before sending, used to detect a later local change.
     */
    public final int localLikeCount;

    public EmojiLikeCallback(EmojiLikeToggleTask toggleTask, int localLikeCount) {
        this.toggleTask = toggleTask;
        this.localLikeCount = localLikeCount;
    }

    @Override
    public void onProgress3(String url, long progress, long total) {
        // no-op
    }

    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception error) {
        // The mark is removed before the listener runs, so a toggle started from the listener
        // finds it already cleared.
        toggleTask.layer.removePendingLike(toggleTask.item.resId);
        if (toggleTask.listener != null) {
            toggleTask.listener.onFailed(status, error, 1);
        }
    }

    @Override
    public void onSuccess(MyHttpReturnValue<MyEmojiItem> data) {
        try {
            if (data != null && data.isOk()) {
                int likeValue = toggleTask.item.likeCount;
                // The server value is applied only when the item's count has moved since the
                // request. Example: sent with 5 and item.likeCount still 5, the reply's count is
                // ignored and 5 is reported; if another toggle made it 6, the server's count is
                // written and reported instead.
                if (data.value != null && localLikeCount != likeValue) {
                    toggleTask.layer.updateLikeCount(toggleTask.item.resId, null, data.value.likeCount);
                    ArrayList<MyEmojiItem> arrayList = new ArrayList<>();
                    arrayList.add(data.value);
                    toggleTask.layer.saveLikesInternal(arrayList, true);
                    likeValue = data.value.likeCount;
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("resid", toggleTask.item.resId);
                    payload.put("item", toggleTask.item);
                    payload.put("value", toggleTask.liked);
                    EventBus.postEvent("RES_LIKE_CHANGE_EVENT", payload);
                }
                if (toggleTask.listener != null) {
                    toggleTask.listener.onFinish(likeValue, 1);
                }
            } else if (toggleTask.listener != null) {
                // If data is null the exception carries no message; finally still clears the pending mark.
                toggleTask.listener.onFailed(HttpManage.eTYNetworkStatus.Fail, new Exception(data == null ? null : data.statusdesc), 1);
            }
        } finally {
            toggleTask.layer.removePendingLike(toggleTask.item.resId);
        }
    }
}
