/*
 * Fits anchor points to BaseAnimatableValue: constructors start from saved state, a fixed value or
 * another instance. withLayer copies the value for a new layer, and toAnimation builds an
 * AnchorPointKeyframeAnimation over this value and its layer.
 */
package animatable;

import com.airbnb.lottie.persist.AnchorPoint;
import com.airbnb.lottie.persist.Point3D;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.AnchorPointKeyframeAnimation;

/**
 * A layer's anchor point, keyframed over a layer's time.
 */
public class AnimatableAnchorPoint extends BaseAnimatableValue<AnchorPoint, AnchorPoint> {
    public AnimatableAnchorPoint(Layer layer, AnimatableState<AnchorPoint> state) {
        super(layer, state);
    }

    public AnimatableAnchorPoint(Layer layer) {
        this(layer, new AnchorPoint());
    }

    public AnimatableAnchorPoint(AnimatableAnchorPoint other, Layer layer) {
        super(other, layer);
    }

    public AnimatableAnchorPoint(Layer layer, AnchorPoint value) {
        super(layer, value);
    }

    public AnimatableAnchorPoint(Layer layer, Point3D value) {
        // A bare Point3D is wrapped in an AnchorPoint first.
        this(layer, new AnchorPoint(value));
    }

    public KeyframeAnimation<AnchorPoint, AnchorPoint> withLayer(Layer layer) {
        // The copy is typed as KeyframeAnimation, so callers cast it back, as
        // BaseTransformProperties.copy does.
        return new AnimatableAnchorPoint(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<AnchorPoint, AnchorPoint> toAnimation() {
        return new AnchorPointKeyframeAnimation(this, layer);
    }
}
