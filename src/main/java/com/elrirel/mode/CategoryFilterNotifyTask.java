/*
 * Delivers cached categories to the listener after StickerFilter.filterCategories, always passing
 * 1 as the second onFinish argument; CategoryLoadTask posts it before starting its network
 * request.
 */
package com.elrirel.mode;

import com.elrirel.data.StickerFilter;

import java.util.List;

/**
 * Task that filters cached categories before sending them to the listener.
 */
public class CategoryFilterNotifyTask implements Runnable {

    public final CategoryLoadTask loadTask;
    public final List<String> categories;

    public CategoryFilterNotifyTask(CategoryLoadTask loadTask, List<String> categories) {
        this.loadTask = loadTask;
        this.categories = categories;
    }

    @Override
    public void run() {
        loadTask.listener.onFinish(StickerFilter.filterCategories(categories), 1);
    }
}
