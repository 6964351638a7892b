/*
 * Receives the user's crop choice from the crop screen and forwards every setting to the main
 * activity's saveCropImages. It also passes the drawable that was cropped and the analytics
 * session of the originating PickCropMediaTask. The two clip flags and the frame range map, in
 * order, onto saveCropImages' reverseFrames, drawBackground, startFrame and endFrame parameters.
 */
package com.selvilio;

import android.app.Activity;

import com.cropper.CropImage;

import pl.droidsonroids.gif.FrameDecoder;

public class CropResultListener implements CropImage.CropListener {
    public final CropFirstMediaTask outer;
    public final FrameDecoder gifDrawable;

    public CropResultListener(CropFirstMediaTask task, FrameDecoder drawable) {
        this.outer = task;
        this.gifDrawable = drawable;
    }

    @Override
    public void onCropped(final Activity activity, final float[] cropPoints, final int mirrorMode, final boolean lasso, final int scaleProportion, final int outWidth, final boolean enableFrameClip, final boolean enableCanvasClip, final int frameClipStart, final int frameClipEnd) {
        PickCropMediaTask task = outer.callback.pickTask;
        task.activity.saveCropImages(cropPoints, gifDrawable, mirrorMode, lasso, scaleProportion, outWidth, enableFrameClip, enableCanvasClip, frameClipStart, frameClipEnd, task.analytics);
    }
}
