/*
 * Applies a like or unlike to an item locally, announces it, and then sends it to the server. run
 * adjusts item.likeCount and the stored like records, writes the count through updateLikeCount and
 * posts RES_LIKE_CHANGE_EVENT. It then marks the item pending and hands the request to
 * EmojiLikeCallback along with the count it just wrote.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;

import java.util.ArrayList;
import java.util.HashMap;

import app.lorrelin.EventBus;

/**
 * Applies a like or unlike locally and on the server, delegating the server response to {@link EmojiLikeCallback}.
 */
public class EmojiLikeToggleTask implements Runnable {

    public final EmojiDataLayer layer;
    public final boolean liked;
    public final MyEmojiItem item;
    public final EmojiDataLayer.ResultListener listener;

    public EmojiLikeToggleTask(EmojiDataLayer layer,
                               boolean liked,
                               MyEmojiItem item,
                               EmojiDataLayer.ResultListener listener) {
        this.layer = layer;
        this.liked = liked;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void run() {
        int localLikeCount = 0;
        try {
            if (liked) {
                // A like is counted and saved only when isLikedInDb reports it is not stored yet,
                // so repeating a like leaves the count unchanged.
                if (!layer.isLikedInDb(item.resId)) {
                    item.likeCount++;
                    ArrayList<MyEmojiItem> list = new ArrayList<>();
                    list.add(item);
                    layer.saveLikesInternal(list, false);
                }
            } else {
                // The floor keeps an unlike on a count of 0 from going negative; the record is
                // deleted either way.
                if (item.likeCount > 0) {
                    item.likeCount--;
                }
                layer.deleteLikeRecord(item.resId);
            }
            localLikeCount = item.likeCount;
            layer.updateLikeCount(item.resId, "emojiuserlikelist", localLikeCount);

            HashMap<String, Object> payload = new HashMap<>();
            payload.put("resid", item.resId);
            payload.put("item", item);
            payload.put("value", liked);
            EventBus.postEvent("RES_LIKE_CHANGE_EVENT", payload);

            // A false return skips the server call; EmojiLikeCallback clears the mark on error and
            // after handling a success.
            if (!layer.addPendingLike(item.resId)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Items with isMake set change only locally.
        if (!item.isMake) {
            layer.httpManager.setEmojiLike(item.resId, liked, new EmojiLikeCallback(this, localLikeCount));
        }
    }
}
