/*
 * Runs on the UI thread with the crop picker's result and, when it holds at least one item,
 * decodes only the first item's URL into a frame drawable and opens the crop screen with it. A
 * CropResultListener holding this task and that same drawable receives the crop choice.
 */
package com.selvilio;

import app.drawable.DrawableCreator;

import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.AppLog;

import java.util.List;

import pl.droidsonroids.gif.FrameDecoder;

public class CropFirstMediaTask implements Runnable {
    public final MediaPickCallback callback;
    public final List<ItemIsStringOrVideo> items;

    public CropFirstMediaTask(MediaPickCallback callback, List<ItemIsStringOrVideo> mediaItems) {
        this.callback = callback;
        this.items = mediaItems;
    }

    @Override
    public void run() {
        // A null or empty pick is only logged, and the crop screen is not opened.
        if (items == null || items.size() < 1) {
            AppLog.error(SelviLioMainActivity.TAG, "selected images is empty");
            return;
        }
        FrameDecoder drawable = DrawableCreator.createDrawable(items.get(0).getmUrl());
        callback.pickTask.activity.startCropImageActivity(drawable, new CropResultListener(this, drawable));
    }
}
