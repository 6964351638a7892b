/*
 * Interpolates an Integer keyframe with MatrixPoints.lerpInt between its start and end values at
 * the eased progress; if either value is missing, IllegalStateException is thrown.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import geometry.MatrixPoints;

public class ColorKeyframeAnimation extends ValueKeyframeAnimation<Integer> {

  public ColorKeyframeAnimation(KeyframeAnimation<Integer, ?> keyframeAnimation, Layer layer) {
    // Passes the wrapper's start time as the delay explicitly.
    super(keyframeAnimation,layer,keyframeAnimation.getStartTime());
  }

  @Override
  public Integer interpolateValue(Keyframe<Integer> keyframe, float keyframeProgress) {
    if (keyframe.getStartValue() == null || keyframe.getEndValue() == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }
    return MatrixPoints.lerpInt(
        keyframe.getStartValue(), keyframe.getEndValue(), keyframeProgress);
  }
}
