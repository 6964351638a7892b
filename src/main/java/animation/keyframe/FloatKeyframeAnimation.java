/*
 * Interpolates a Float keyframe with MatrixPoints.lerpFloat between its start and end values at
 * the eased progress. If either value is missing, it throws IllegalStateException instead of
 * filling it in.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import geometry.MatrixPoints;

public class FloatKeyframeAnimation extends ValueKeyframeAnimation<Float> {

  public FloatKeyframeAnimation(KeyframeAnimation<Float, ?> keyframeAnimation, Layer layer) {
    super(keyframeAnimation, layer,keyframeAnimation.getStartTime());
  }

  @Override public Float interpolateValue(Keyframe<Float> keyframe, float keyframeProgress) {
    if (keyframe.getStartValue() == null || keyframe.getEndValue() == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }

    return MatrixPoints.lerpFloat(
        keyframe.getStartValue(), keyframe.getEndValue(), keyframeProgress);
  }
}
