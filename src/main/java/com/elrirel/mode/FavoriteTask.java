/*
 * Applies a favorite or unfavorite locally first, then sends it to the server. It adjusts the
 * item's favorite count, updates the favorites database and posts RES_FAV_CHANGE_EVENT with the
 * resource id, the new state and the item. The request is sent only for items that are not made
 * ones, and only if dataLayer accepts a new pending operation; FavoriteCallback clears that
 * operation later.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.orm.EmojiFavoriteItem;

import app.lorrelin.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteTask implements Runnable {
    public final EmojiDataLayer dataLayer;
    public final boolean isFavorite;
    public final MyEmojiItem item;

    public FavoriteTask(EmojiDataLayer dataLayer, boolean isFavorite, MyEmojiItem item) {
        this.dataLayer = dataLayer;
        this.isFavorite = isFavorite;
        this.item = item;
    }

    @Override
    public void run() {
        try {
            if (isFavorite) {
                item.favoriteCount += 1;
                ArrayList<MyEmojiItem> list = new ArrayList<>();
                list.add(item);
                EmojiFavoriteItem.addItemIntoDB(list, false, true);
            } else {
                item.favoriteCount -= 1;
                EmojiFavoriteItem.deleteItem(item.resId);
            }
            HashMap<String, Object> info = new HashMap<>();
            info.put("resid", item.resId);
            info.put("value", isFavorite);
            info.put("item", item);
            EventBus.post("RES_FAV_CHANGE_EVENT", info);

            // When addPendingOp returns false, the local change and the event stay in place but no
            // request is sent.
            if (!dataLayer.addPendingOp(item.resId, isFavorite)) {
                return;
            }

        } catch (Exception e) {
            // An exception is only printed, and control still reaches the request below for items
            // that are not made ones.
            e.printStackTrace();
        }
        if (!item.isMake) {
            dataLayer.httpManager.setEmojiFavorite(item.resId, isFavorite, new FavoriteCallback(this));
        }
    }
}
