/*
 * The four extent helpers give the bounding box of any flat point array. rectFromPoints turns that
 * box into whole pixels inside a bounds rect, and transform builds the rotation and mirror matrix.
 * cropBitmap applies these steps to pixels. getCropRect applies the same steps to a rectangle, so
 * a caller can learn the output size without cropping.
 */
package com.cropper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Crop arithmetic of the cropper. Crop points are the corners of the crop window in image pixels,
 * x at even and y at odd indices; the crop is the box around them, clamped to the image, then
 * rotated and mirrored as asked.
 */
public final class CropRectCalculator {

    /** The cropped bitmap, or null when the crop could not be made. */
    public static class CropResult {
        public final Bitmap bitmap;

        public CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private CropRectCalculator() {
    }

    /**
     * Each helper reads index 0 or 1 first, so the array must hold at least one point; the loops
     * step by two to stay on x or on y.
     */
    public static float getLeft(float[] points) {
        float v = points[0];
        for (int i = 2; i < points.length; i += 2) v = Math.min(v, points[i]);
        return v;
    }

    public static float getTop(float[] points) {
        float v = points[1];
        for (int i = 3; i < points.length; i += 2) v = Math.min(v, points[i]);
        return v;
    }

    public static float getRight(float[] points) {
        float v = points[0];
        for (int i = 2; i < points.length; i += 2) v = Math.max(v, points[i]);
        return v;
    }

    public static float getBottom(float[] points) {
        float v = points[1];
        for (int i = 3; i < points.length; i += 2) v = Math.max(v, points[i]);
        return v;
    }

    /**
     * The box around the points inside bounds; with a fixed square ratio the longer side is cut
     * down to the shorter one.
     */
    static Rect rectFromPoints(Rect bounds, float[] points, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        // Each side is clamped to the bounds and rounded to the nearest pixel. For example, points
        // spanning x −5.4 to 120.6 in bounds 100 wide give left 0 and right 100.
        Rect rect = new Rect(Math.round(Math.max(bounds.left, getLeft(points))), Math.round(Math.max(bounds.top, getTop(points))),
                Math.round(Math.min(bounds.right, getRight(points))), Math.round(Math.min(bounds.bottom, getBottom(points))));
        if (fixAspectRatio && aspectRatioX == aspectRatioY && rect.width() != rect.height()) {
            // Trimming keeps the left and top edges and cuts from the bottom or the right; for
            // example, 80×120 becomes 80×80.
            if (rect.height() > rect.width()) rect.bottom -= rect.height() - rect.width();
            else rect.right -= rect.width() - rect.height();
        }
        return rect;
    }

    /** The transform applied to the cut box: rotation about its centre, then mirroring. */
    static Matrix transform(int degreesRotated, boolean flipHorizontally, boolean flipVertically) {
        Matrix matrix = new Matrix();
        // The rotation comes first and the mirroring second, both about the origin. For cropBitmap
        // the origin does not matter, because Bitmap.createBitmap sizes its result to the
        // transformed box.
        matrix.setRotate(degreesRotated);
        matrix.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        return matrix;
    }

    /**
     * Cuts the box of the points out of the bitmap and rotates/mirrors it. Returns a result with a
     * null bitmap when the box is empty.
     */
    public static CropResult cropBitmap(Bitmap bitmap, float[] points, int degreesRotated, boolean fixAspectRatio,
                                        int aspectRatioX, int aspectRatioY, boolean flipHorizontally, boolean flipVertically) {
        Rect rect = rectFromPoints(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), points, fixAspectRatio, aspectRatioX, aspectRatioY);
        // An empty box, for example one from points wholly outside the image, gives a null bitmap;
        // Bitmap.createBitmap would throw on a zero size.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return new CropResult(null);
        }
        Bitmap out = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(),
                transform(degreesRotated, flipHorizontally, flipVertically), true);
        // Bitmap.createBitmap may return the source itself when the box covers the whole image and
        // the matrix changes nothing. A mutable copy keeps the result separate from the input,
        // using ARGB_8888 when the source reports no config.
        if (out == bitmap) {
            out = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        return new CropResult(out);
    }

    /**
     * The rectangle that cropBitmap would give for an image filling drawRect: the cut box, turned
     * as the rotation turns it (so its width and height are those of the cropped bitmap).
     */
    public static RectF getCropRect(Rect drawRect, float[] points, int degreesRotated, boolean fixAspectRatio,
                                    int aspectRatioX, int aspectRatioY, boolean flipHorizontally, boolean flipVertically) {
        RectF rect = new RectF(rectFromPoints(drawRect, points, fixAspectRatio, aspectRatioX, aspectRatioY));
        Matrix matrix = transform(degreesRotated, flipHorizontally, flipVertically);
        // Translating to the origin before the transform and back after it turns the box about its
        // own centre. For example, a 100×50 box at (0, 0) rotated 90° becomes x 25..75 by y
        // −25..75, a 50×100 box.
        matrix.preTranslate(-rect.centerX(), -rect.centerY());
        matrix.postTranslate(rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        return rect;
    }
}
