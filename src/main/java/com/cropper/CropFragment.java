/*
 * Builds the crop screen in code and relies on CropImage.ActivityBuilder.start to set options
 * before the view is created. The image is loaded once in onCreateView and kept in image.
 * finishCrop later uses it both to detect an unreadable source and to turn crop points into
 * fractions or pixels. CropImageView supplies the window corners in image pixels, and finishCrop
 * passes them either to a CropListener or through CropRectCalculator into an ActivityResult. The
 * screen is closed by popping the back stack entry that start pushed, except on the animated path,
 * which leaves closing to its listener.
 */
package com.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: the image with its crop window, and cancel / done buttons. Done on a picture
 * writes the crop to a cache file, closes the screen and reports it; done on an animated source
 * reports the window as fractions of the frame.
 */
public class CropFragment extends Fragment {
    public static final String TAG = "CropFragment";

    CropImage.ActivityBuilder options;
    CropImageView cropImageView;
    Bitmap image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        // Clickable so that touches on the black background are consumed here and do not reach
        // views left underneath in the shared container.
        root.setClickable(true);
        cropImageView = new CropImageView(requireContext());
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves 56dp at the bottom for the button bar so the bar does not cover the image; at
        // density 2.0, for example, the margin is 112 px.
        imageParams.bottomMargin = (int) (56 * getResources().getDisplayMetrics().density);
        root.addView(cropImageView, imageParams);
        LinearLayout bar = new LinearLayout(requireContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(requireContext());
        cancel.setText(android.R.string.cancel);
        // Cancel only pops the back stack and calls no listener.
        cancel.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        Button done = new Button(requireContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishCrop());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // options is set by ActivityBuilder.start before the transaction commits; without it the
        // screen stays empty and done just closes it.
        if (options != null) {
            cropImageView.setGuidelines(options.guidelines);
            cropImageView.setMultiTouchEnabled(options.multiTouchEnabled);
            image = loadImage();
            if (image != null) cropImageView.setImageBitmap(image);
        }
        return root;
    }

    /** The picture, or the first frame of the animated source; null when it cannot be read. */
    Bitmap loadImage() {
        if (options.source != null) {
            // Draws frame 0 of the source into a new ARGB_8888 bitmap of the source's size; this
            // branch wins whenever source is set.
            Bitmap frame = Bitmap.createBitmap(options.source.getWidth(), options.source.getHeight(), Bitmap.Config.ARGB_8888);
            options.source.seekToFrame(frame, 0);
            return frame;
        }
        // Any exception while opening or decoding yields null, as does a stream that BitmapFactory
        // cannot decode.
        try (InputStream in = requireContext().getContentResolver().openInputStream(options.uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reports the crop as the options ask (see the class comment). */
    void finishCrop() {
        // Without options there is no listener to report to, so the screen only closes.
        if (options == null) {
            getParentFragmentManager().popBackStack();
            return;
        }
        // An unreadable image reaches only the result listener, as a failure with no file, points
        // or rect; a CropListener is not called.
        if (image == null) {
            getParentFragmentManager().popBackStack();
            if (options.resultListener != null) {
                options.resultListener.onCropResult(new CropImage.ActivityResult(options.uri, null,
                        new IllegalStateException("image not readable: " + options.uri), null, null));
            }
            return;
        }
        float[] points = cropImageView.getCropPoints();
        if (options.cropListener != null) {
            // Even indices are x and are divided by the width; odd indices are y and are divided
            // by the height. For example, a corner at (50, 30) on a 200×100 frame becomes (0.25,
            // 0.3).
            float[] ratios = new float[points.length];
            for (int i = 0; i < points.length; i++) {
                ratios[i] = points[i] / (i % 2 == 0 ? image.getWidth() : image.getHeight());
            }
            // Reports no rotation, a disabled 1:1 ratio, no mirroring and the frame size the
            // fractions refer to; this path does not pop the screen.
            options.cropListener.onCropped(requireActivity(), ratios, 0, false, 1, 1, false, false, image.getWidth(), image.getHeight());
            return;
        }
        // The rect is computed before cropping, so a failed result still says where the cut was.
        Rect rect = CropRectCalculator.rectFromPoints(new Rect(0, 0, image.getWidth(), image.getHeight()), points, false, 1, 1);
        CropImage.ActivityResult result;
        try {
            // An empty box gives a null bitmap; the exception that compress then throws is caught
            // below and reported as the result's error.
            Bitmap cropped = CropRectCalculator.cropBitmap(image, points, 0, false, 1, 1, false, false).bitmap;
            String ext = options.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
            // A timestamped name in the cache directory keeps crops made at different milliseconds
            // from overwriting each other.
            File file = new File(requireContext().getCacheDir(), "cropped_" + System.currentTimeMillis() + ext);
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 90 applies to JPEG; PNG ignores the quality argument.
                cropped.compress(options.outputCompressFormat, 90, out);
            }
            result = new CropImage.ActivityResult(options.uri, Uri.fromFile(file), null, points, rect);
        } catch (Exception e) {
            result = new CropImage.ActivityResult(options.uri, null, e, points, rect);
        }
        // The screen is closed before the result is reported; popBackStack itself runs
        // asynchronously.
        getParentFragmentManager().popBackStack();
        options.resultListener.onCropResult(result);
    }
}
