/*
 * Delivers categories that CategoryFetchCallback has just stored to the task's listener, after
 * StickerFilter.filterCategories, passing 1 as the second argument just as the cached path in
 * CategoryFilterNotifyTask does.
 */
package com.elrirel.mode;

import com.elrirel.data.StickerFilter;

import java.util.List;

/**
 * Task that filters fresh category results before notifying the {@link EmojiDataLayer.ResultListener}.
 */
public class CategoryResultNotifyTask implements Runnable {

    public final CategoryFetchCallback callback;
    public final List<String> categories;

    public CategoryResultNotifyTask(CategoryFetchCallback callback, List<String> categories) {
        this.callback = callback;
        this.categories = categories;
    }

    @Override
    public void run() {
        callback.loadTask.listener.onFinish(StickerFilter.filterCategories(categories), 1);
    }
}
