/*
 * Base for animations whose stored keyframe type and produced value type are the same; when no
 * delay is given, the wrapper's start time is used.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;

public abstract class ValueKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {
  public ValueKeyframeAnimation(KeyframeAnimation<T, ?> keyframeAnimation, Layer layer, long delay) {
    super(keyframeAnimation,layer,delay);
  }

  public ValueKeyframeAnimation(KeyframeAnimation<T, ?> keyframeAnimation, Layer layer) {
   this(keyframeAnimation,layer,keyframeAnimation.getStartTime());
  }


}
