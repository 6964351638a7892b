/*
 * Paints a linear gradient across the full canvas at a given angle, using the colors and positions
 * of a GradientColor built from the constructor's color array. draw rebuilds the shader on every
 * call from the current canvas size, so one instance works at any size. createBitmap renders into
 * a pooled ARGB_8888 bitmap, and createDrawable wraps that bitmap.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.model.content.GradientColor;

import app.curve.LineSegment;
import app.lorrelin.BitmapPool;

public class GradientBackground implements Background {

    public Paint paint;
    public GradientColor gradientColors;
    public float angle;

    public GradientBackground(int[] colors, float a) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GradientColor gradientColor = new GradientColor(null, colors);
        setGradient(gradientColor, a);
    }

    @Override
    public void draw(Canvas canvas, boolean isPreview) {
        // The shader is created again on each draw because its geometry depends on the canvas
        // bounds and the current angle.
        LinearGradient gradient = LineSegment.createGradient(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), angle, gradientColors.getColors(), gradientColors.getPositions());
        paint.setShader(gradient);
        canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
    }

    @Override
    public Drawable createDrawable(int width, int height) {
        Bitmap covertBm = createBitmap(width, height, false);
        return new BitmapDrawable(null, covertBm);
    }

    public Bitmap createBitmap(int width, int height, boolean isPreview) {
        Bitmap cachedBitmap = BitmapPool.obtainArgb8888(width, height);
        // If the pool gives back null, nothing is drawn and null is returned.
        if (cachedBitmap != null) {
            Canvas canvas = new Canvas(cachedBitmap);
            draw(canvas, isPreview);
        }
        return cachedBitmap;
    }

    /**
     * Changes take effect on the next draw, because the shader is built there.
     */
    public void setGradient(GradientColor gradientColors, float angle) {
        this.gradientColors = gradientColors;
        this.angle = angle;
    }
}
