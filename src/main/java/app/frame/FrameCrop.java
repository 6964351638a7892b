/*
 * Crops an image to a shape given by points stored as fractions of the frame size. When the aspect
 * ratios differ, apply letterboxes the image into a targetWidth×targetHeight bitmap from
 * BitmapPool. It then turns the fractions into pixel points and passes them, with the corner and
 * fill settings, to CropRectCalculator.cropBitmap. getOutputSize works out the crop rectangle from
 * the same settings on the target size without drawing anything.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cropper.CropRectCalculator;
import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;

import model.CollectionElement;
import model.Frame;
import model.FrameAction;

import app.lorrelin.BitmapPool;

public class FrameCrop implements FrameAction {
    /**
     * Alternating x and y fractions: even indexes scale by width and odd ones by height, so {0.25,
     * 0.5} on an 800×600 bitmap gives the point (200, 300).
     */
    public float[] ratios;
    public Context context;
    public boolean inverse;
    public boolean antiAlias;
    public int cornerX;
    public int cornerY;
    public int cornerMode;
    public boolean fillBackground;
    public int targetWidth, targetHeight;

    public FrameCrop(Context context, float[] ratios, int cornerMode, boolean antiAlias, int cornerW, int cornerH, boolean inverse, boolean fillBackground, int frameW, int frameH) {
        this.ratios = ratios;
        this.context = context;
        this.cornerMode = cornerMode;
        this.antiAlias = antiAlias;
        this.cornerX = cornerW;
        this.cornerY = cornerH;
        this.inverse = inverse;
        this.fillBackground = fillBackground;
        this.targetWidth = frameW;
        this.targetHeight = frameH;
    }

    /**
     * @return 该操作的名称
     */
    @Override
    public String getName() {
        return "FrameCrop";
    }

    @Override
    public Bitmap apply(CollectionElement element, Bitmap bitmap, Frame frame) {
        if (bitmap == null) return bitmap;
        Bitmap targetWithCenter = bitmap;
        // When the ratios match within 1e-4, the image is used at its own size, so the fractions
        // are scaled by its dimensions rather than the target's.
        if (Math.abs((float) targetWidth / targetHeight - (float) bitmap.getWidth() / bitmap.getHeight()) > 1e-4) {
            targetWithCenter = BitmapPool.obtainArgb8888(targetWidth, targetHeight);
            MySize scaleSize = BitmapUtils.fitInside(new MySize(bitmap.getWidth(), bitmap.getHeight()), targetWidth, targetHeight);
            Rect scaledBitmapDstRect = new Rect();
            scaledBitmapDstRect.left = (targetWidth - scaleSize.width) / 2;
            scaledBitmapDstRect.top = (targetHeight - scaleSize.height) / 2;
            scaledBitmapDstRect.right = (targetWidth - scaleSize.width) / 2 + scaleSize.width;
            scaledBitmapDstRect.bottom = (targetHeight - scaleSize.height) / 2 + scaleSize.height;

            Canvas canvas = new Canvas(targetWithCenter);
            canvas.drawBitmap(bitmap, null, scaledBitmapDstRect, null);
        }

        float[] absPositions = new float[ratios.length];
        for (int i = 0; i < absPositions.length; i++) {
            if (i % 2 == 0) {
                absPositions[i] = ratios[i] * targetWithCenter.getWidth();
            } else {
                absPositions[i] = ratios[i] * targetWithCenter.getHeight();
            }
        }
        CropRectCalculator.CropResult result = CropRectCalculator.cropBitmap(targetWithCenter, absPositions, cornerMode, antiAlias, cornerX, cornerY, inverse, fillBackground);
        if (result != null && result.bitmap != null) {//可能抠图出错。需要进行判断
            return result.bitmap;
        }
        // With no cropped bitmap, the uncropped, possibly letterboxed image is returned.
        return targetWithCenter;
    }

    @Override
    public boolean changesSize() {
        return true;
    }

    @Override
    public MySize getOutputSize(MySize originSize) {
        // The result depends only on the target size and the crop settings; originSize is not
        // read.
        Rect drawRect = new Rect(0, 0, targetWidth, targetHeight);
        float[] absPositions = new float[ratios.length];
        for (int i = 0; i < absPositions.length; i++) {
            if (i % 2 == 0) {
                absPositions[i] = ratios[i] * targetWidth;
            } else {
                absPositions[i] = ratios[i] * targetHeight;
            }
        }
        RectF outRect = CropRectCalculator.getCropRect(drawRect, absPositions, cornerMode, antiAlias, cornerX, cornerY, inverse, fillBackground);
        // Sizes are truncated, so a 199.7-wide rectangle reports 199.
        return new MySize((int) outRect.width(), (int) outRect.height());
    }

    @Override
    public FrameAction clone() {
        // The copy shares the same ratios array and context with this one.
        return new FrameCrop(context, ratios, cornerMode, antiAlias, cornerX, cornerY, inverse, fillBackground, targetWidth, targetHeight);
    }
}
