/*
 * Loads sticker categories by posting any cached list first and then always fetching a fresh one.
 * The list cached under cacheKey in layer.keywordCache goes to CategoryFilterNotifyTask only when
 * it is non-empty and a listener exists. CategoryFetchCallback receives the same cache object to
 * compare against, so an unchanged server list produces no second notification.
 */
package com.elrirel.mode;

import com.elrirel.data.MyHttpResList;
import com.elrirel.utils.ThreadUtils;

/**
 * Worker task responsible for loading category data, reusing cache when possible.
 */
public class CategoryLoadTask implements Runnable {

    public final EmojiDataLayer layer;
    public final String cacheKey;
    public final EmojiDataLayer.ResultListener listener;
    public final EmojiDataLayer.TaskHandle handle;

    public CategoryLoadTask(EmojiDataLayer layer,
                            String cacheKey,
                            EmojiDataLayer.ResultListener listener,
                            EmojiDataLayer.TaskHandle handle) {
        this.layer = layer;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.handle = handle;
    }

    @Override
    public void run() {
        try {
            MyHttpResList<String> cache = (MyHttpResList<String>) layer.getFromCache(layer.keywordCache, cacheKey);
            if (cache != null && cache.resList != null && cache.resList.size() > 0 && listener != null) {
                ThreadUtils.post(new CategoryFilterNotifyTask(this, cache.resList));
            }

            long start = System.currentTimeMillis();
            // handle.task holds the running request; CategoryFetchCallback sets it back to null on
            // every outcome.
            handle.task = layer.httpManager.getStickerCategories(new CategoryFetchCallback(this, start, cache));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
