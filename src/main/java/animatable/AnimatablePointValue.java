/*
 * Fits PointF values to BaseAnimatableValue: it starts from saved state, a fixed point with or
 * without a start frame, or another instance. withLayer copies it for a new layer, and toAnimation
 * builds a PointFKeyframeAnimation over this value and its layer.
 */
package animatable;

import android.graphics.PointF;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;

/**
 * A 2D point, keyframed over a layer's time.
 */
public class AnimatablePointValue extends BaseAnimatableValue<PointF, PointF> {
    public AnimatablePointValue(Layer layer, AnimatableState<PointF> state) {
        super(layer, state);
    }

    public AnimatablePointValue(Layer layer) {
        // The default is a new PointF, at (0, 0).
        this(layer, new PointF());
    }

    public AnimatablePointValue(AnimatablePointValue other, Layer layer) {
        super(other, layer);
    }

    public AnimatablePointValue(Layer layer, PointF value) {
        super(layer, value);
    }

    public AnimatablePointValue(Layer layer, PointF value, long startFrame) {
        super(layer, value, startFrame);
    }

    public KeyframeAnimation<PointF, PointF> withLayer(Layer layer) {
        // The copy is typed as KeyframeAnimation; callers cast it back.
        return new AnimatablePointValue(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> toAnimation() {
        return new PointFKeyframeAnimation(this, layer);
    }
}
