/*
 * Animates a crop overlay and its image view together, from a recorded start state to a recorded
 * end state, over 300 ms with ease-in-out timing. setStartState and setEndState each take a
 * snapshot of the overlay's crop window, eight corner values and an image matrix. Each step of
 * applyTransformation interpolates all three linearly between the snapshots and writes them
 * straight into the overlay and the view.
 */
package app.cyrorix;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.cropper.CropOverlayView;

/**
 * 裁剪动画
 */
public final class CropAnimation extends Animation implements Animation.AnimationListener {
    public final ImageView imageView;
    public final CropOverlayView cropOverlay;

    /**
     * Registering itself as the listener is what lets onAnimationEnd clear the animation from the
     * image view.
     */
    public CropAnimation(ImageView imageView, CropOverlayView cropOverlay) {
        this.imageView = imageView;
        this.cropOverlay = cropOverlay;
        setDuration(300);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    // region: Start and end values of the animation.

    public final float[] startCorners = new float[8];
    public final float[] endCorners = new float[8];
    public final RectF startRect = new RectF();
    public final RectF endRect = new RectF();
    public final float[] startMatrix = new float[9];
    public final float[] endMatrix = new float[9];

    // endregion

    // region: Fields used during the animation.

    public final RectF currentRect = new RectF();
    /**
     * These scratch buffers are reused on every step, so no objects are allocated per frame.
     */
    public final float[] currentCorners = new float[8];
    public final float[] currentMatrix = new float[9];

    // endregion

    public void setEndState(float[] corners, Matrix matrix) {
        System.arraycopy(corners, 0, endCorners, 0, 8);
        // The crop window is read from the overlay at call time, so the overlay must already show
        // the target window.
        endRect.set(cropOverlay.getCropWindowRect());
        matrix.getValues(endMatrix);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Adjust the crop window.
        currentRect.left = startRect.left + (endRect.left - startRect.left) * interpolatedTime;
        // Each edge moves linearly. For example, top going from 100 to 200 at interpolated time
        // 0.25 gives 125.
        currentRect.top = startRect.top + (endRect.top - startRect.top) * interpolatedTime;
        currentRect.right = startRect.right + (endRect.right - startRect.right) * interpolatedTime;
        currentRect.bottom = startRect.bottom + (endRect.bottom - startRect.bottom) * interpolatedTime;
        cropOverlay.setCropWindowRect(currentRect);

        // Adjust the bounding rectangle.
        for (int i = 0; i < currentCorners.length; i++) {
            currentCorners[i] = startCorners[i] + (endCorners[i] - startCorners[i]) * interpolatedTime;
        }
        cropOverlay.setBounds(currentCorners, imageView.getWidth(), imageView.getHeight());

        // Adjust the zoom.
        for (int i = 0; i < currentMatrix.length; i++) {
            currentMatrix[i] = startMatrix[i] + (endMatrix[i] - startMatrix[i]) * interpolatedTime;
        }
        // The values are written into the view's matrix object and then set back, so the view
        // applies them.
        Matrix m = imageView.getImageMatrix();
        m.setValues(currentMatrix);
        imageView.setImageMatrix(m);
        imageView.invalidate();

        cropOverlay.invalidate();
    }

    public void setStartState(float[] corners, Matrix matrix) {
        // reset rewinds the animation's timing so the same instance can be started again.
        reset();
        System.arraycopy(corners, 0, startCorners, 0, 8);
        startRect.set(cropOverlay.getCropWindowRect());
        matrix.getValues(startMatrix);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The values were written into the overlay and the view directly, so clearing the
        // animation does not undo them.
        imageView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
