/*
 * Interpolates Integer keyframes through ColorEvaluator.evaluate rather than lerpInt as
 * ColorKeyframeAnimation does; if either value is missing, IllegalStateException is thrown.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import mathutil.ColorEvaluator;

public class IntegerKeyframeAnimation extends ValueKeyframeAnimation<Integer> {
    public IntegerKeyframeAnimation(KeyframeAnimation<Integer, ?> keyframeAnimation, Layer layer) {
        super(keyframeAnimation, layer,keyframeAnimation.getStartTime());
    }

    @Override
    public Integer interpolateValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe.getStartValue() == null || keyframe.getEndValue() == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        // Argument order here is progress first, then start, then end.
        return ColorEvaluator.evaluate(keyframeProgress, keyframe.getStartValue(), keyframe.getEndValue());
    }
}
