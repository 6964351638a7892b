/*
 * Interpolates skew keyframes by blending the x and y skew values linearly with MatrixPoints.lerp.
 * The anchor point is not blended: it comes from the end value. The exception is progress exactly
 * 0 with a start value that has an anchor, in which case the start anchor is kept.
 */
package animation.keyframe;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.SkewXY;
import geometry.MatrixPoints;

public class SkewKeyframeAnimation extends ValueKeyframeAnimation<SkewXY> {
    public SkewKeyframeAnimation(KeyframeAnimation<SkewXY, SkewXY> shapeAnimation, Layer layer) {
        super(shapeAnimation, layer);
    }

    @Override
    public SkewXY interpolateValue(Keyframe<SkewXY> keyframe, float progress) {
        // A missing start value throws instead of producing a default skew.
        if (keyframe.getStartValue() == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        SkewXY startValue = keyframe.getStartValue();
        SkewXY endValue = keyframe.getEndValue();
        // For example, progress 0 with a start anchor yields the start rotations and the start
        // anchor, while progress 0.5 yields the midpoint rotations with the end anchor.
        if (progress == 0 && startValue.getAnchorpoint() != null) {
            return new SkewXY(
                    MatrixPoints.lerp(startValue.getXRotation(), endValue.getXRotation(), progress),
                    MatrixPoints.lerp(startValue.getYRotation(), endValue.getYRotation(), progress),
                    startValue.getAnchorpoint()
            );
        } else {
            return new SkewXY(
                    MatrixPoints.lerp(startValue.getXRotation(), endValue.getXRotation(), progress),
                    MatrixPoints.lerp(startValue.getYRotation(), endValue.getYRotation(), progress),
                    endValue.getAnchorpoint()
            );
        }
    }
}
