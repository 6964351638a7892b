/*
 * Animates a skew pair on a layer and exposes it as a SkewKeyframeAnimation. withLayer copies it
 * onto another layer through the copy constructor.
 */
package animatable;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.SkewXY;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.SkewKeyframeAnimation;

public class AnimatableSkew extends BaseAnimatableValue<SkewXY, SkewXY> {
    public AnimatableSkew(Layer layer, AnimatableState<SkewXY> state) {
        super(layer, state);
    }

    public AnimatableSkew(Layer layer) {
        // With no value given, the skew starts from a default SkewXY.
        this(layer, new SkewXY());
    }

    public AnimatableSkew(AnimatableSkew animatableSkew, Layer layer) {
        super(animatableSkew, layer);
    }

    public AnimatableSkew(Layer layer, SkewXY skewXY) {
        super(layer, skewXY);
    }

    public KeyframeAnimation<SkewXY, SkewXY> withLayer(Layer layer) {
        // Copies through the (animatable, layer) constructor rather than rebuilding keyframes one
        // by one.
        return new AnimatableSkew(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<SkewXY, SkewXY> toAnimation() {
        return new SkewKeyframeAnimation(this, getLayer());
    }
}
