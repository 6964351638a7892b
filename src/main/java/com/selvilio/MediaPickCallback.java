/*
 * Receives the crop picker's result and reposts it to the UI thread as a CropFirstMediaTask. It
 * keeps the PickCropMediaTask so later steps can reach the activity and its analytics session.
 */
package com.selvilio;

import callback.ResultCallback;

import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.ThreadUtils;

import java.util.List;

public class MediaPickCallback implements ResultCallback<List<ItemIsStringOrVideo>> {
    public final PickCropMediaTask pickTask;

    public MediaPickCallback(PickCropMediaTask task) {
        this.pickTask = task;
    }

    @Override
    public void onResult(final List<ItemIsStringOrVideo> items) {
        ThreadUtils.runOnUiThread(new CropFirstMediaTask(this, items));
    }
}
