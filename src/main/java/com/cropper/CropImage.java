/*
 * Each factory method creates an ActivityBuilder that holds one pair of inputs and leaves the
 * other pair null: a uri with a CropResultListener, or a FrameDecoder with a CropListener.
 * CropFragment reads the builder's package-private fields directly, and it keeps the builder
 * itself rather than a copy. ActivityResult carries a picture crop back to the caller.
 * getActivityResult rebuilds a partial result from an intent.
 */
package com.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import pl.droidsonroids.gif.FrameDecoder;

/**
 * Opens the cropper (a CropFragment in the caller's container) over a picture or over the first
 * frame of an animated source, and hands the crop back to a listener.
 */
public final class CropImage {

    private CropImage() {
    }

    /** The crop of a picture: the file it was written to and where it was cut. */
    public static class ActivityResult {
        /**
         * originalUri is the uri given to activity(); it is null for results rebuilt from an
         * intent.
         */
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        /**
         * cropPoints and cropRect are in image pixels and are set even when writing the file
         * failed. They are null when the image could not be read.
         */
        private final float[] cropPoints;
        private final Rect cropRect;

        public ActivityResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        /** The cropped image file; null when the crop failed. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        /**
         * Success is judged by the error alone, so getUri can still be null, for example for an
         * intent that has neither data nor an error extra.
         */
        public boolean isSuccessful() {
            return error == null;
        }
    }

    /** Gets the crop of a picture, after the cropper has closed. */
    public interface CropResultListener {
        void onCropResult(ActivityResult result);
    }

    /**
     * Gets the crop of an animated source as settings to apply to each frame: the window's corners
     * as fractions of the frame (x at even, y at odd indices), the rotation, the aspect-ratio
     * setting, the mirroring, and the frame size the fractions refer to. The cropper stays open:
     * the listener closes it.
     */
    public interface CropListener {
        void onCropped(Activity activity, float[] cropPoints, int degreesRotated, boolean fixAspectRatio, int aspectRatioX,
                       int aspectRatioY, boolean flipHorizontally, boolean flipVertically, int width, int height);
    }

    /**
     * Crops a picture at uri; done writes the crop to a file and passes it to listener.
     */
    public static ActivityBuilder activity(Uri uri, CropResultListener listener) {
        return new ActivityBuilder(uri, null, listener, null);
    }

    /**
     * Crops an animated source; the cropper shows frame 0 and reports fractions instead of writing
     * a file.
     */
    public static ActivityBuilder gifActivity(FrameDecoder source, CropListener listener) {
        return new ActivityBuilder(null, source, null, listener);
    }

    /** The options of one crop; start shows the cropper. */
    public static final class ActivityBuilder {
        final Uri uri;
        final FrameDecoder source;
        final CropResultListener resultListener;
        final CropListener cropListener;
        /**
         * Defaults: guidelines only while touching, multi-touch off, JPEG output.
         */
        CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        boolean multiTouchEnabled;
        Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;

        ActivityBuilder(Uri uri, FrameDecoder source, CropResultListener resultListener, CropListener cropListener) {
            this.uri = uri;
            this.source = source;
            this.resultListener = resultListener;
            this.cropListener = cropListener;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            this.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            this.outputCompressFormat = format;
            return this;
        }

        /** Adds the cropper to the container, on the back stack. */
        public void start(FragmentActivity activity, int containerId) {
            CropFragment fragment = new CropFragment();
            // The fragment keeps this builder, not a copy, and reads it in onCreateView and
            // finishCrop.
            fragment.options = this;
            // add, rather than replace, leaves the caller's views under the cropper, and
            // addToBackStack lets popBackStack remove it. commit runs asynchronously and throws if
            // called after the activity's state has been saved.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(containerId, fragment, CropFragment.TAG)
                    .addToBackStack(CropFragment.TAG)
                    .commit();
        }
    }

    /**
     * The crop carried by a result intent: the cropped file as its data and, when the crop failed,
     * the exception as its "error" extra. Null without an intent.
     */
    public static ActivityResult getActivityResult(android.content.Intent data) {
        if (data == null) {
            return null;
        }
        // The cast throws if an "error" extra holds something other than an Exception; the
        // original uri, the points and the rect are not carried by the intent.
        return new ActivityResult(null, data.getData(), (Exception) data.getSerializableExtra("error"), null, null);
    }
}
