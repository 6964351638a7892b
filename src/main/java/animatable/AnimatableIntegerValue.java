/*
 * Fits whole numbers to BaseAnimatableValue: it starts from saved state, a fixed number with or
 * without a start frame, or another instance. withLayer copies it for a new layer, and toAnimation
 * builds a ColorKeyframeAnimation over this value and its layer.
 */
package animatable;


import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ColorKeyframeAnimation;

/**
 * A whole number, keyframed over a layer's time.
 */
public class AnimatableIntegerValue extends BaseAnimatableValue<Integer, Integer> {
    public AnimatableIntegerValue(Layer layer, AnimatableState<Integer> state) {
        super(layer, state);
    }

    public AnimatableIntegerValue(Layer layer) {
        // Without a value, the number is 0.
        this(layer, 0);
    }

    public AnimatableIntegerValue(AnimatableIntegerValue other, Layer layer) {
        super(other, layer);
    }

    public AnimatableIntegerValue(Layer layer, Integer value) {
        super(layer, value);
    }

    public AnimatableIntegerValue(Layer layer, Integer value, long startFrame) {
        super(layer, value, startFrame);
    }

    public KeyframeAnimation<Integer, Integer> withLayer(Layer layer) {
        // The copy is typed as KeyframeAnimation; callers cast it back.
        return new AnimatableIntegerValue(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> toAnimation() {
        return new ColorKeyframeAnimation(this, layer);
    }
}
