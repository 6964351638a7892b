/*
 * Fits ARGB integers to BaseAnimatableValue: it starts from saved state, a fixed colour with or
 * without a start frame, or another instance. withLayer copies it for a new layer, and toAnimation
 * builds an IntegerKeyframeAnimation over this value and its layer.
 */
package animatable;


import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.IntegerKeyframeAnimation;

/**
 * An ARGB colour, keyframed over a layer's time.
 */
public class AnimatableColorValue extends BaseAnimatableValue<Integer, Integer> {
    public AnimatableColorValue(Layer layer, AnimatableState<Integer> state) {
        super(layer, state);
    }

    public AnimatableColorValue(Layer layer) {
        // 0xFF000000 is opaque black: alpha FF, with red, green and blue at zero.
        this(layer, 0xFF000000);
    }

    public AnimatableColorValue(AnimatableColorValue other, Layer layer) {
        super(other, layer);
    }

    public AnimatableColorValue(Layer layer, Integer value) {
        super(layer, value);
    }

    public AnimatableColorValue(Layer layer, Integer value, long startFrame) {
        super(layer, value, startFrame);
    }

    public KeyframeAnimation<Integer, Integer> withLayer(Layer layer) {
        // The copy is typed as KeyframeAnimation; a caller that needs this class casts it back.
        return new AnimatableColorValue(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> toAnimation() {
        return new IntegerKeyframeAnimation(this, layer);
    }
}
