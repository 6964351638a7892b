/*
 * Fits gradients to BaseAnimatableValue: it starts from saved state, a fixed GradientColor with or
 * without a start frame, or another instance. withLayer copies it for a new layer, and toAnimation
 * builds a GradientColorKeyframeAnimation over this value and its layer.
 */
package animatable;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.GradientColorKeyframeAnimation;

/**
 * A gradient's colours and stops, keyframed over a layer's time.
 */
public class AnimatableGradientColor extends BaseAnimatableValue<GradientColor, GradientColor> {
    public AnimatableGradientColor(Layer layer, AnimatableState<GradientColor> state) {
        super(layer, state);
    }

    public AnimatableGradientColor(Layer layer) {
        // Without a value, it holds a GradientColor made by that class's no-argument constructor.
        this(layer, new GradientColor());
    }

    public AnimatableGradientColor(AnimatableGradientColor other, Layer layer) {
        super(other, layer);
    }

    public AnimatableGradientColor(Layer layer, GradientColor value) {
        super(layer, value);
    }

    public AnimatableGradientColor(Layer layer, GradientColor value, long startFrame) {
        super(layer, value, startFrame);
    }

    public KeyframeAnimation<GradientColor, GradientColor> withLayer(Layer layer) {
        // The copy is typed as KeyframeAnimation; a caller that needs the gradient class casts it
        // back.
        return new AnimatableGradientColor(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<GradientColor, GradientColor> toAnimation() {
        return new GradientColorKeyframeAnimation(this, layer);
    }
}
