/*
 * Interpolates GradientColor keyframes by allocating a new gradient sized to colorCount and
 * letting GradientColor.lerp fill it from the start and end values.
 */
package animation.keyframe;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;

public class GradientColorKeyframeAnimation extends ValueKeyframeAnimation<GradientColor> {

  public int colorCount;

  public GradientColorKeyframeAnimation(KeyframeAnimation<GradientColor,?> keyframeAnimation,  Layer layer) {
    super(keyframeAnimation, layer,keyframeAnimation.getStartTime());
    // colorCount comes from the first keyframe's start value, or is 0 when that value is null; it
    // fixes the array sizes of every interpolated result.
    GradientColor startGradientColor = keyframeAnimation.getKeyframe(0).getStartValue();
    colorCount = startGradientColor != null ? startGradientColor.getSize() : 0;
  }

  @Override public GradientColor interpolateValue(Keyframe<GradientColor> keyframe, float keyframeProgress) {
    GradientColor gradientColor = new GradientColor(new float[colorCount], new int[colorCount]);
    gradientColor.lerp(keyframe.getStartValue(), keyframe.getEndValue(), keyframeProgress);
    return gradientColor;
  }
}
