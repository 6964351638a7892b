/*
 * Runs the cropper inside a bare activity: openCropper adds a FrameLayout container, starts
 * CropImage into it with guidelines, multi-touch and PNG output, and collects results through a
 * callback list. The first test crops a picture whose left half is red and right half blue by
 * dragging the crop window's left edge to its centre. It expects a single blue 100 by 100 result
 * and the fragment removed. The second covers an unreadable source, then calls CropRectCalculator
 * directly for clamping, fixed ratio, rotation and a window off the image.
 */
package com.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Crop: the cropper opens over a picture in the caller's container; dragging the window's left
// edge to the middle and pressing done writes the right half to a file and closes the screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w400dp-h700dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    /**
     * The container gets a generated id so start can place the crop fragment in it; the window is
     * marked visible before the cropper starts, and idling the main looper lets the fragment
     * attach.
     */
    private FragmentActivity openCropper(Uri uri, List<CropImage.ActivityResult> results) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        container.getViewRootImpl().dispatchAppVisibility(true);
        CropImage.activity(uri, results::add).setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true).setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .start(activity, container.getId());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends a down, one move straight to the end point and an up, 10 ms apart and on one event
     * time base, with no meta keys.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void dragThenDoneWritesTheWindowsPartOfThePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        // The clip limits the second fill to x 100 to 199, so the right half turns blue over the
        // red.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<CropImage.ActivityResult> results = new ArrayList<>();
        FragmentActivity activity = openCropper(Uri.fromFile(file), results);
        CropFragment cropper = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        CropOverlayView overlay = (CropOverlayView) cropper.cropImageView.getChildAt(1);
        RectF window = overlay.getCropWindowRect();
        // Grabs the window's left edge at mid-height and moves it to the centre x, halving the
        // window; the result checked below is the right 100 by 100 of the picture.
        drag(overlay, window.left, window.centerY(), window.centerX(), window.centerY());
        cropper.finishCrop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertNull(results.get(0).getError());
        Bitmap cropped = BitmapFactory.decodeFile(results.get(0).getUri().getPath());
        // Width may be off by 2 px from rounding between view and image coordinates; height is
        // exact because the drag was horizontal.
        assertEquals(100, cropped.getWidth(), 2);
        assertEquals(100, cropped.getHeight());
        // x 10 in the crop corresponds to x 110 in the source, inside the blue half.
        assertEquals(Color.BLUE, cropped.getPixel(10, 50));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG));
    }

    @Test
    public void unreadablePictureReportsAnErrorAndCropRulesHold() {
        List<CropImage.ActivityResult> results = new ArrayList<>();
        // The path doesn't exist; finishCrop still delivers exactly one result, carrying an error
        // and no uri.
        FragmentActivity activity = openCropper(Uri.fromFile(new File("/nonexistent/picture.png")), results);
        ((CropFragment) activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG)).finishCrop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertNotNull(results.get(0).getError());
        assertNull(results.get(0).getUri());

        // Points outside the image are held to it; a fixed 1:1 ratio cuts the longer side; a quarter
        // turn swaps the output's sides.
        float[] points = {-20, -10, 150, -10, 150, 60, -20, 60};
        RectF rect = CropRectCalculator.getCropRect(new Rect(0, 0, 100, 100), points, 0, false, 1, 1, false, false);
        // Clamped to the 100 by 100 image: x -20..150 becomes 0..100 and y -10..60 becomes 0..60.
        assertEquals(new RectF(0, 0, 100, 60), rect);
        rect = CropRectCalculator.getCropRect(new Rect(0, 0, 100, 100), points, 0, true, 1, 1, false, false);
        // With a fixed 1:1 ratio, the 100 by 60 rect is cut along its longer side to 60 by 60.
        assertEquals(new RectF(0, 0, 60, 60), rect);
        rect = CropRectCalculator.getCropRect(new Rect(0, 0, 100, 100), points, 90, false, 1, 1, false, false);
        // A 90 degree turn swaps the sides: 60 wide and 100 tall instead of 100 by 60.
        assertEquals(60, rect.width(), 0.01);
        assertEquals(100, rect.height(), 0.01);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // cropBitmap applies the same rules to real pixels, giving an output 60 wide.
        assertEquals(60, CropRectCalculator.cropBitmap(source, points, 90, false, 1, 1, false, false).bitmap.getWidth());
        // A window lying wholly right of the 100-wide image (x 120 to 150) leaves nothing to crop,
        // and the result's bitmap is null.
        assertNull(CropRectCalculator.cropBitmap(source, new float[]{120, 0, 150, 0, 150, 10, 120, 10}, 0, false, 1, 1, false, false).bitmap);
    }
}
