/*
 * Opens the media picker for the crop tool in the activity's container and sets the analytics
 * session as the picker's result callback. The activity runs it once storage permission is
 * granted. The pick then flows to MediaPickCallback, CropFirstMediaTask and CropResultListener.
 */
package com.selvilio;

import app.album.ImagePickerKt;

import analytics.GifToolAnalytics;

public class PickCropMediaTask implements Runnable {
    public final SelviLioMainActivity activity;
    public final GifToolAnalytics analytics;

    public PickCropMediaTask(SelviLioMainActivity activity, GifToolAnalytics analytics) {
        this.activity = activity;
        this.analytics = analytics;
    }

    @Override
    public void run() {
        ImagePickerKt.createImagePickerFragment(activity.getContainerFragmentId(), activity.getActivity(), activity.getString(R.string.tools_open_gif_file), new MediaPickCallback(this), R.string.create_gif, 1, 1, true, true, false).setResultCallback(analytics);
    }
}
