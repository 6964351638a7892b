/*
 * Shows a GIF that can be clipped to an arbitrary Path and carries pan and zoom state for a puzzle
 * cell. onDraw applies the mask as a clip around the normal GIF drawing, and the two gesture
 * listeners accumulate the drag offset into focusX/focusY and the zoom into scaleFactor. The zoom
 * is held between firstScaleFactor and four times that value.
 */
package layout.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import com.elrirel.data.MySize;

import gesture.MoveGestureDetector;

import pl.droidsonroids.gif.GifImageView;

public class PathGifImageView extends GifImageView {
    public MySize layoutSize;//约束值
    public MySize imageSize;//图片尺寸
    public Path mediaMask;
    public Matrix matrix = new Matrix();//矩阵
    public float firstScaleFactor = 1f;//最初的时候第一次加载图片使用
    public float scaleFactor = 1f;//缩放率

    public ScaleGestureDetector mScaleDetector;//缩放
    public MoveGestureDetector mMoveDetector;//平移

    public float focusX = 0;
    public float focusY = 0;

    public PathGifImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mMoveDetector = new MoveGestureDetector(getContext(), new DragListener());
    }



    @Override
    public void onDraw(Canvas canvas) {
        if (mediaMask == null)
            super.onDraw(canvas);
        else {
            // Saving and restoring around the clip keeps the mask from affecting anything drawn
            // after this view.
            int saveState = canvas.save();
            Path path = mediaMask;
            canvas.clipPath(path);
            super.onDraw(canvas);
            canvas.restoreToCount(saveState);
        }

    }

    public void setMediaMask(Path mediaMask) {
        this.mediaMask = mediaMask;
        // Invalidates so the new clip shape is applied on the next draw.
        invalidate();
    }

    public void setmLayoutSize(int width, int height) {
        this.layoutSize = new MySize(width, height);
    }

    public MySize getmImageSize() {
        return imageSize;
    }

    public float getmScaleFactor() {
        return scaleFactor;
    }

    public void setmFocusXY(float x1, float y1) {
        this.focusX = x1;
        this.focusY = y1;
    }

    public void setmFristScaleFactor(float scale) {
        this.firstScaleFactor = scale;
    }

    public void setmScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setmImageSize(int width, int height) {
        this.imageSize = new MySize(width, height);
    }
    public class DragListener extends MoveGestureDetector.MoveListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF pointF = detector.getFocusDelta();
            // Adds each drag delta to the running focus offset; returning true consumes the move.
            focusX += pointF.x;
            focusY += pointF.y;
            return true;
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Keeps zoom between the initial scale and four times it; with firstScaleFactor 0.5, a
            // scale of 1.8 multiplied by 1.5 gives 2.7, which is clamped to 2.0.
            scaleFactor = Math.max(firstScaleFactor * 1.0f, Math.min(scaleFactor, firstScaleFactor * 4.0f));
            return true;
        }
    }
}
