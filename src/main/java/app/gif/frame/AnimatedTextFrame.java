/*
 * Renders one Lottie-backed text item into a region of a caller's canvas. drawFrame fills the
 * region with the owner's background colour and removes the scale from the incoming matrix. It
 * then renders the animation at full device resolution into a pooled bitmap and draws that bitmap
 * through the remaining rotation and translation. drawWithBackground reuses the holder's cached
 * drawable and drawFresh asks for a new one; both log any exception and return 0. scale4 is passed
 * to the animation as its progress value.
 */
package app.gif.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.Md5Utils;

import java.lang.ref.WeakReference;

import app.lorrelin.BitmapPool;
import app.keyframe.FloatSize;
import layout.maker.TextViewItem;
import model.CollectionElement;
import model.Frame;

public class AnimatedTextFrame extends RenderItem {

    public WeakReference<TextViewItem> ownerRef;
    public LottieHolder drawableSource;
    public float scale4;
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    public Paint paint = new Paint();
    /**
     * Shared by all instances; the static block turns on bitmap filtering so the inversely scaled
     * bitmap is smoothed when drawn.
     */
    public static Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Matrix matrix = new Matrix();
    public static final Matrix staticMatrix = new Matrix();

    static {
        filterPaint.setFilterBitmap(true);
    }

    public AnimatedTextFrame(TextViewItem textViewItem, LottieHolder drawableSource, int rotation, float maxScale, float scale4) {
        // Both sides of the initial size are the owner's width2, so the starting size is square.
        super(textViewItem, Md5Utils.randomMd5(), 0, new MySize(textViewItem.getWidth2(), textViewItem.getWidth2()),
                maxScale, rotation);
        this.scale4 = scale4;
        this.ownerRef = new WeakReference<>(textViewItem);
        this.drawableSource = drawableSource;
    }

    public final int drawFrame(Canvas canvas, Bitmap background, Rect rect, Matrix matrix, boolean recreate)
            throws Exception {

        TextViewItem textViewItem = ownerRef.get();

        // The lock on the owner's composition object is held for the whole draw, so draws that
        // lock the same object run one at a time.
        synchronized (textViewItem.getComposition()){
            paint.setColor(textViewItem.getBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            Matrix drawMatrix = new Matrix(matrix);
            int rectWidth = rect.width();
            int rectHeight = rect.height();
            float scaleX = 1f;
            float scaleY = 1f;
            if (!drawMatrix.isIdentity()) {
                float[] values = new float[9];
                drawMatrix.getValues(values);
                // Each scale is the length of a transformed axis, so rotation does not affect it:
                // a 90-degree turn with scale 2 has values[0]=0 and values[3]=2, giving scaleX=2.
                scaleX = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
                scaleY = (float) Math.sqrt(values[4] * values[4] + values[1] * values[1]);
                // Centres the rect on the origin and cancels the scale, so the bitmap rendered at
                // rectWidth*scaleX pixels lands at the rect's own size instead of being scaled
                // twice.
                drawMatrix.preTranslate(-rect.width()/2, -rect.height()/2);
                drawMatrix.preScale(1f/scaleX, 1f/scaleY);
            }
            rect.offset(rect.width()/2, rect.height()/2);
            rectWidth *= scaleX;
            rectHeight *= scaleY;
            // Odd sizes are rounded up to even, e.g. a scaled width of 101 becomes 102 before the
            // bitmap is requested.
            if (rectWidth % 2 == 1) {
                rectWidth++;
            }
            if (rectHeight % 2 == 1) {
                rectHeight++;
            }

            final LottieDrawable ld;
            if (recreate) {
                ld = drawableSource.createDrawable(rect);
            } else {
                ld = drawableSource.getDrawable(rect);
            }
            canvas.setMatrix(drawMatrix);
            ld.getComposition().getCompositionLayer().setProgress(scale4);
            RectF rectF = ownerRef.get().getComposition().getBounds();
            // The factors map the composition bounds onto the bitmap, e.g. a 200x100 bitmap over
            // 100x50 bounds gives 2 and 2.
            FloatSize fs = computeScale(rectWidth, rectHeight);
            final float scaleX2 = fs.getWidth();
            final float scaleY2 = fs.getHeight();

            this.matrix.setTranslate(-rectF.width()/2,-rectF.height()/2);
            this.matrix.setScale(scaleX2, scaleY2);


            // The pooled bitmap is handed back in the finally block even when rendering throws.
            final Bitmap bitmap = BitmapPool.obtainArgb8888(rectWidth, rectHeight);
            try {
                ld.renderFrame(new Canvas(bitmap), bitmap,
                        ld.getComposition().getFrameForProgress(scale4),
                        this.matrix,
                        BitmapUtils.matrix4,
                        new CancelFlag(),
                        true
                );

                canvas.setDrawFilter(drawFilter);
                canvas.drawBitmap(bitmap, 0, 0, filterPaint);
            } finally {
                BitmapPool.addToPool(bitmap);
            }
        }

        return 0;
    }

    public FloatSize computeScale(float outWidth, float outHeight) {
        RectF rectF = ownerRef.get().getComposition().getBounds();
        float inWidth = rectF.width();
        float inHeight = rectF.height();
        return new FloatSize(outWidth/inWidth, outHeight/inHeight);
    }

    @Override
    public int getHeight() {
        if (ownerRef.get() != null) {
            return ownerRef.get().getHeight2();
        }
        return 0;
    }

    @Override
    public int drawWithBackground(Canvas canvas, Bitmap background, Rect rect, Matrix matrix) {
        try {
            // Uses the holder's existing drawable; failures are logged and reported as 0, the same
            // value a successful draw returns.
            return drawFrame(canvas, background, rect, matrix, false);
        } catch (Exception e) {
            AppLog.errorWithThrowable("TextviewWithAnimationFrameImpl", e);
        }
        return 0;
    }

    @Override
    public synchronized int drawFresh(Canvas canvas, Bitmap background, Rect rect, Matrix matrix) {
        try {
            return drawFrame(canvas, background, rect, matrix, true);
        } catch (Exception e) {
            AppLog.errorWithThrowable("TextviewWithAnimationFrameImpl", e);
        }
        return 0;
    }

    @Override
    public Bitmap getBitmap(boolean needsQuick) {
        return null;
    }

    /**
     * The copy shares this LottieHolder, uses the base-class owner and takes targetSize as its
     * maximum scale; scale4 is set again after copyTo so it ends with this frame's value.
     */
    @Override
    public Frame copy(CollectionElement owner) {
        AnimatedTextFrame shapeItem = new AnimatedTextFrame((TextViewItem) this.owner.get(), drawableSource,
                rotation, targetSize, scale4);
        copyTo(shapeItem);
        shapeItem.scale4 = scale4;
        return shapeItem;
    }

    @Override
    public int getWidth() {
        if (ownerRef.get() != null) {
            return ownerRef.get().getWidth2();
        }
        return 0;
    }
}
