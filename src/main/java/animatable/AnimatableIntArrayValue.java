/*
 * Fits int arrays to BaseAnimatableValue: it starts from saved state, a fixed array or another
 * instance. withLayer copies it for a new layer, and toAnimation builds an
 * IntArrayKeyframeAnimation over this value and its layer.
 */
package animatable;


import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.IntArrayKeyframeAnimation;

/**
 * An array of whole numbers, keyframed over a layer's time.
 */
public class AnimatableIntArrayValue extends BaseAnimatableValue<int[], int[]> {
    public AnimatableIntArrayValue(Layer layer, AnimatableState<int[]> state) {
        super(layer, state);
    }

    public AnimatableIntArrayValue(Layer layer) {
        // The default is an empty array rather than null, so its length can be read without a
        // check.
        this(layer, new int[0]);
    }

    public AnimatableIntArrayValue(AnimatableIntArrayValue other, Layer layer) {
        super(other, layer);
    }

    public AnimatableIntArrayValue(Layer layer, int[] value) {
        super(layer, value);
    }

    public KeyframeAnimation<int[], int[]> withLayer(Layer layer) {
        return new AnimatableIntArrayValue(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<int[], int[]> toAnimation() {
        return new IntArrayKeyframeAnimation(this, layer);
    }
}
