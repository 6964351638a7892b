/*
 * Fills the layer's solid-size rectangle, mapped through the parent matrix, with either a linear
 * gradient or a solid color on a shared paint. drawContent picks the path, and drawGradient
 * handles the gradient case with the same corner-to-path steps. renderContent clears the shared
 * background bitmap, draws at identity and crops a copy to the blob size, while
 * createContentBitmap draws into a pooled bitmap of the parent size. The paint, points and path
 * are reused on every draw rather than reallocated.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.SolidLayer;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;

import animation.keyframe.BaseKeyframeAnimation;
import app.lorrelin.BitmapPool;
import cube.Layer3DRenderer;
import debug.DebugLog;

/**
 * Fills the layer rectangle, getSolidWidthPx() wide and getSolidHeightPx() high, either with a gradient from
 * getGradientColor()/getGradientForSize() or with the solid color getSolidColor().
 */
public class GradientLayer extends BaseLayer {
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The four corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. They are
     * overwritten and mapped in place on each draw.
     */
    public final float[] points = new float[8];
    public final Path path = new Path();
    /**
     * The same object as layerModel, kept with its SolidLayer type so the solid and gradient
     * getters need no cast.
     */
    public final SolidLayer layer;
    @Nullable
    public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilter;

    public GradientLayer(SolidLayer layerModel) {
        super(layerModel);
        this.layer = layerModel;

        // Alpha starts at 0 and is set on every draw, so nothing shows before the first drawContent call.
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void drawContent(Canvas canvas, Bitmap backgroundBitmap, Matrix parentMatrix, int parentAlpha, CancelFlag flag) {
        if (flag.isCancelled()) {
            DebugLog.log("BaseLayer", "draw is canceled");
            return;
        }

        // A non-null gradient color always takes the gradient path, and the solid color is then
        // not used.
        if (layer.getGradientColor() != null) {
            drawGradient(canvas, backgroundBitmap, parentMatrix, parentAlpha);
            return;
        }

        // Clears any shader left by an earlier gradient draw, because the solid and gradient paths
        // share one paint.
        paint.setShader(null);
        int solidAlpha = Color.alpha(layer.getSolidColor());
        // A fully transparent solid color draws nothing and returns before the color filter is
        // set.
        if (solidAlpha == 0) {
            return;
        }

        paint.setColor(this.layer.getSolidColor());

        // Multiplies the two alphas on a 0 to 255 scale and truncates: solid 128 with parent 255
        // gives 128, and with parent 128 gives (int) 64.25 = 64.
        int alpha = (int) (solidAlpha / 255f * parentAlpha / 255f * 255f);
        paint.setAlpha(alpha);

        if (colorFilter != null) {
            paint.setColorFilter(colorFilter.getValue());
        }

        if (alpha > 0) {
            points[0] = 0;
            points[1] = 0;
            points[2] = layer.getSolidWidthPx();
            points[3] = 0;
            points[4] = layer.getSolidWidthPx();
            points[5] = layer.getSolidHeightPx();
            points[6] = 0;
            points[7] = layer.getSolidHeightPx();
            // Mapping the corners instead of the rectangle keeps a rotated or skewed matrix as a
            // true quadrilateral rather than its bounding box.
            parentMatrix.mapPoints(points);

            path.reset();
            path.moveTo(points[0], points[1]);
            path.lineTo(points[2], points[3]);
            path.lineTo(points[4], points[5]);
            path.lineTo(points[6], points[7]);
            path.lineTo(points[0], points[1]);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public Bitmap renderContent(Layer3DRenderer renderer, MySize blob, Canvas canvas, Bitmap backgroundBitmap, Matrix parentMatrix, Matrix4 gdx) {
        // Clears the shared bitmap first, because drawContent paints over whatever it already
        // holds.
        backgroundBitmap.eraseColor(Color.TRANSPARENT);
        drawLayer(canvas, backgroundBitmap, BitmapUtils.matrix, 255, CancelFlag.DEFAULT);
        // Returns a new bitmap copied from the top-left blob.width by blob.height region.
        // Bitmap.createBitmap throws if that region exceeds the background bitmap.
        return Bitmap.createBitmap(backgroundBitmap, 0, 0, blob.width, blob.height);
    }

    @Override
    public Bitmap createContentBitmap(int parentWidth, int parentHeight) {
        Bitmap bmp = BitmapPool.obtainArgb8888(parentWidth, parentHeight);
        Canvas canvas = new Canvas(bmp);
        drawLayer(canvas, bmp, BitmapUtils.matrix, 255, CancelFlag.DEFAULT);
        // Draws at identity into a pooled bitmap, then passes it to downscaleBitmap with true.
        return BaseLayer.downscaleBitmap(bmp, true);
    }

    /**
     * layerBmp is passed as the background argument, which neither drawContent nor drawGradient
     * reads.
     */
    public void drawLayer(Canvas canvas, Bitmap layerBmp, Matrix matrix, int alpha, CancelFlag flag) {
        drawContent(canvas, layerBmp, matrix, alpha, flag);
    }

    public void drawGradient(Canvas canvas, Bitmap backgroundBitmap, Matrix parentMatrix, int parentAlpha) {
        // The gradient is sized from the mapped bounding box, truncated to ints, while the fill
        // uses the mapped corners. For example, a 100 by 50 layer under a 2x scale asks for a 200
        // by 100 gradient.
        RectF boundsTmp = new RectF(0.0f, 0.0f, layer.getSolidWidthPx(), layer.getSolidHeightPx());
        parentMatrix.mapRect(boundsTmp);
        LinearGradient shader = layer.getGradientForSize((int) boundsTmp.width(), (int) boundsTmp.height());
        paint.setShader(shader);
        // Parent alpha is applied as is, with no product against a color alpha as in the solid
        // path.
        paint.setAlpha(parentAlpha);

        if (colorFilter != null) {
            paint.setColorFilter(colorFilter.getValue());
        }

        if (parentAlpha > 0) {
            points[0] = 0;
            points[1] = 0;
            points[2] = layer.getSolidWidthPx();
            points[3] = 0;
            points[4] = layer.getSolidWidthPx();
            points[5] = layer.getSolidHeightPx();
            points[6] = 0;
            points[7] = layer.getSolidHeightPx();
            parentMatrix.mapPoints(points);

            path.reset();
            path.moveTo(points[0], points[1]);
            path.lineTo(points[2], points[3]);
            path.lineTo(points[4], points[5]);
            path.lineTo(points[6], points[7]);
            path.lineTo(points[0], points[1]);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
