/*
 * Interpolates PointF keyframes linearly on x and y into a new PointF. A missing start value
 * throws, while a missing end value is replaced on the keyframe itself by the start value.
 */
package animation.keyframe;

import android.graphics.PointF;

import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;

public class PointFKeyframeAnimation extends ValueKeyframeAnimation<PointF> {

  public PointFKeyframeAnimation(KeyframeAnimation<PointF,?> keyframeAnimation, Layer layer) {
   super(keyframeAnimation, layer);
  }

  @Override
  public PointF interpolateValue(Keyframe<PointF> keyframe, float keyframeProgress) {
    if (keyframe.getStartValue() == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }
    if (keyframe.getEndValue() == null) {
      keyframe.setEndValue(keyframe.getStartValue());
    }
    PointF startValue = keyframe.getStartValue();
    PointF endValue = keyframe.getEndValue();
    PointF value = new PointF();
    // For example, from (2, 4) to (6, 12) at progress 0.25 gives (3, 6).
    value.set(
        startValue.x + (endValue.x - startValue.x) * keyframeProgress,
        startValue.y + keyframeProgress * (endValue.y - startValue.y));
    return value;
  }
}
