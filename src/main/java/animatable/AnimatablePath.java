/*
 * Animates a shape path from keyframes of shape data, producing a Path per frame through
 * ShapeKeyframeAnimation. Every keyframe it creates, whether from saved state or from values, is a
 * ShapeKeyframe. withLayer relies on that to copy the list onto another layer. clearCache resets
 * the first keyframe to the state's default shape.
 */
package animatable;

import android.graphics.Path;

import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.KeyframeState;

import java.util.ArrayList;
import java.util.List;

import app.keyframe.Keyframe;
import app.keyframe.ShapeKeyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ShapeKeyframeAnimation;

public class AnimatablePath extends BaseAnimatableValue<IShapeData, Path> {

    public AnimatablePath(Layer layer, AnimatableState<IShapeData> state) {
        super(layer, state);
    }

    public AnimatablePath(List<Keyframe<IShapeData>> shapeData) {
        super(shapeData);
    }

    @Override
    public Keyframe<IShapeData> createKeyframeFromState(Layer layer, KeyframeState<IShapeData> state) {
        // The keyframe is bound to this animatable's own layer from getLayer() and to this
        // animatable itself.
        return new ShapeKeyframe(getLayer(), this, state);
    }

    public KeyframeAnimation<IShapeData, Path> withLayer(Layer layer) {
        List<Keyframe<IShapeData>> copies = new ArrayList<>(keyframes.size());
        for (Keyframe<IShapeData> k : keyframes) {
            ShapeKeyframe sk = (ShapeKeyframe) k;
            // The cast holds only because every creation path in this class produces ShapeKeyframe
            // instances.
            Keyframe<IShapeData> kf = (ShapeKeyframe) sk.copyFor(layer);
            copies.add(kf);
        }
        AnimatablePath animatablePath = new AnimatablePath(copies);
        applyAnimatedTo(animatablePath, layer);
        return animatablePath;
    }

    @Override
    public Keyframe<IShapeData> createKeyframe(Layer layer, IShapeData currentKeyframeStartValue, IShapeData currentKeyframeEndValue, InterpolatorItem interpolator, long timeStart, Long timeEnd) {
        // The base keyframe is built first and then wrapped, so callers of createKeyframe always
        // get a ShapeKeyframe.
        Keyframe<IShapeData> kf = super.createKeyframe(layer, currentKeyframeStartValue, currentKeyframeEndValue, interpolator, timeStart, timeEnd);
        return new ShapeKeyframe(getLayer(), kf);
    }

    @Override
    public void clearCache() {
        // The keyframe at index 0 is replaced by a single keyframe holding the state's default
        // shape. Other keyframes stay in place.
        Keyframe<IShapeData> kf = new ShapeKeyframe(getLayer(), (IShapeData) state.defaultValue);
        replaceKeyframe(kf, 0);
    }

    @Override
    public BaseKeyframeAnimation<IShapeData, Path> toAnimation() {
        return new ShapeKeyframeAnimation(this, getLayer());
    }
}
