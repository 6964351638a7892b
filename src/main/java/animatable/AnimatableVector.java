/*
 * Fits Point3D values to BaseAnimatableValue: it starts from saved state, a fixed vector or
 * another instance. withLayer copies it for a new layer, and toAnimation builds a
 * Point3DKeyframeAnimation over this value and its layer.
 */
package animatable;

import com.airbnb.lottie.persist.Point3D;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.Point3DKeyframeAnimation;

/**
 * A 3D vector (position, scale or rotation), keyframed over a layer's time.
 */
public class AnimatableVector extends BaseAnimatableValue<Point3D, Point3D> {
    public AnimatableVector(Layer layer, AnimatableState<Point3D> state) {
        super(layer, state);
    }

    public AnimatableVector(Layer layer) {
        // The default (0, 0, 0) suits position and rotation; BaseTransformProperties passes (1, 1,
        // 1) for scale instead.
        this(layer, new Point3D(0, 0, 0));
    }

    public AnimatableVector(AnimatableVector other, Layer layer) {
        super(other, layer);
    }

    public AnimatableVector(Layer layer, Point3D value) {
        super(layer, value);
    }

    public KeyframeAnimation<Point3D, Point3D> withLayer(Layer layer) {
        return new AnimatableVector(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<Point3D, Point3D> toAnimation() {
        return new Point3DKeyframeAnimation(this, layer);
    }
}
