/*
 * Draws one still bitmap as a single-frame BaseFrameDrawable with zero duration. One constructor
 * takes a bitmap plus fractional bounds and a MatrixData, both resolved against the target bitmap
 * on every draw. The other renders a Drawable to a bitmap and applies its transform ahead of time.
 * drawFrame sets the canvas matrix and restores the canvas afterwards.
 */
package app.gifdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.gifmaker.MyDrawableResourceType;
import com.elrirel.utils.BitmapUtils;

public class StaticImageDrawable extends BaseFrameDrawable {
    public Bitmap bitmap;//所有帧的bitmap
    public boolean antiAlias = true;
    public float scale = 1;
    /**
     * Bounds given as fractions of the target bitmap's width and height.
     */
    public RectF bounds2;
    public MatrixData matrixData;

    public StaticImageDrawable(Bitmap bitmap, int loopCount, MatrixData matrixData, RectF bounds2) {
        sourceType = "static image";
        this.bitmap = bitmap;
        this.loopCount = loopCount;
        this.bounds2 = bounds2;
        this.matrixData = matrixData;
        type.add(0);
        resourceType = MyDrawableResourceType.Bitmap;

        frameCount = 1;
        gifDuration = 0;
    }


    public StaticImageDrawable(Drawable drawable, int loopCount, Matrix matrix, Matrix transform, Rect tmpBounds) {
        this.bitmap = BitmapUtils.drawableToBitmap(drawable);
        // Example: an intrinsic width of 200 over a bitmap width of 400 gives a scale of 0.5. The
        // transform is pre-scaled by it so bitmap pixels map to the drawable's intrinsic size.
        scale = (float) drawable.getIntrinsicWidth() / (float) bitmap.getWidth();
        sourceType = "static image";
        this.loopCount = loopCount;
        // Copies are taken, so later changes to the caller's matrices have no effect here.
        this.matrix = new Matrix(matrix);
        this.transform = new Matrix(transform);
        this.transform.preScale(scale, scale);
        // With an identity transform the bitmap is kept as is. Otherwise it is redrawn at
        // tmpBounds size with the transform applied.
        if (!this.transform.isIdentity()) {
            bitmap = BitmapUtils.transformBitmap(bitmap, tmpBounds.width(), tmpBounds.height(), this.transform);
        }
        // tmpBounds is held by reference, not copied.
        bounds = tmpBounds;
        type.add(0);
        resourceType = MyDrawableResourceType.Bitmap;
        frameCount = 1;
        gifDuration = 0;
    }

    @Override
    public int getFrameIndex(int timestamp) {
        // The single frame shows from startTime onward; earlier timestamps give -1.
        if (timestamp >= startTime) {
            return 0;
        }
        return -1;
    }

    @Override
    public void adjustTiming(int frameDurationMsec) {
    }

    @Override
    public void drawFrame(int not, float progress, Bitmap bitmap, Canvas canvas) {
        // Saving the canvas and restoring to this count undoes setMatrix, so the matrix does not
        // affect later drawing on the canvas.
        int saved = canvas.save();
        Paint paint = new Paint();
        if (antiAlias) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }
        // Bounds are rebuilt on every draw and overwrite bounds. Example: on a 400-wide target, a
        // bounds2.left of 0.25 gives a left of 100.
        if (this.bounds2 != null) {
            this.bounds = new Rect();
            this.bounds.left = (int) (this.bounds2.left * bitmap.getWidth());
            this.bounds.right = (int) (this.bounds2.right * bitmap.getWidth());
            this.bounds.top = (int) (this.bounds2.top * bitmap.getHeight());
            this.bounds.bottom = (int) (this.bounds2.bottom * bitmap.getHeight());
        }
        if (matrixData != null) {
            // When present, MatrixData replaces matrix on every draw, computed from the target
            // size.
            this.matrix = matrixData.getMatrix(new MySize(bitmap.getWidth(), bitmap.getHeight()));
        }
        canvas.setMatrix(this.matrix);
        // The field bitmap is what gets drawn; the bitmap parameter only supplies the target size.
        canvas.drawBitmap(this.bitmap, null, bounds, paint);

        canvas.restoreToCount(saved);
    }
}
