/*
 * Fits float values to BaseAnimatableValue: it starts from saved state, a fixed number with or
 * without a start frame, or another instance. withLayer copies it for a new layer, and toAnimation
 * builds a FloatKeyframeAnimation over this value and its layer.
 */
package animatable;


import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.FloatKeyframeAnimation;

/**
 * A number, keyframed over a layer's time.
 */
public class AnimatableFloat extends BaseAnimatableValue<Float, Float> {
    public AnimatableFloat(Layer layer, AnimatableState<Float> state) {
        super(layer, state);
    }

    public AnimatableFloat(Layer layer) {
        // Without a value, the number is 0.
        this(layer, 0f);
    }

    public AnimatableFloat(AnimatableFloat other, Layer layer) {
        super(other, layer);
    }

    public AnimatableFloat(Layer layer, float value) {
        super(layer, value);
    }

    public AnimatableFloat(Layer layer, float value, long startFrame) {
        super(layer, value, startFrame);
    }

    public KeyframeAnimation<Float, Float> withLayer(Layer layer) {
        return new AnimatableFloat(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<Float, Float> toAnimation() {
        return new FloatKeyframeAnimation(this, layer);
    }
}
