/*
 * Interpolates Point3D keyframes linearly on each axis into a new point, and fills a missing end
 * value with the start value.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.Point3D;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;

public class Point3DKeyframeAnimation extends ValueKeyframeAnimation<Point3D> {

  public Point3DKeyframeAnimation(KeyframeAnimation<Point3D,?> keyframeAnimation, Layer layer) {
    super(keyframeAnimation, layer);
  }

  @Override
  public Point3D interpolateValue(Keyframe<Point3D> keyframe, float keyframeProgress) {
    if (keyframe.getStartValue() == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }
    // The fill-in is written back to the keyframe, so the point then holds still at its start
    // value.
    if (keyframe.getEndValue() == null) {
      keyframe.setEndValue(keyframe.getStartValue());
    }
    Point3D startValue = keyframe.getStartValue();
    Point3D endValue = keyframe.getEndValue();
    Point3D value = new Point3D();
    // For example, start (0, 0, 4) and end (10, 20, 8) at progress 0.5 give (5, 10, 6).
    value.set(
        startValue.x + (endValue.x - startValue.x) * keyframeProgress,
        startValue.y + (endValue.y - startValue.y) * keyframeProgress,
        startValue.z + keyframeProgress * (endValue.z - startValue.z));
    return value;
  }
}
