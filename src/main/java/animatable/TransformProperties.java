/*
 * Transform made of anchor point, position, scale, rotation and skew, held by the base class, plus
 * an opacity and optional start and end opacities. fromState rebuilds it from persisted state
 * under the keys "anchor", "translate", "scale", "rotation", "opacity" and "skew", and addToState
 * writes those same six keys back. copy rebinds every animatable to another layer, and
 * createAnimation turns the whole set into an OpacityTransformKeyframeAnimation.
 */
package animatable;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.BaseAnimatablesState;
import com.airbnb.lottie.persist.Point3D;

import animation.keyframe.OpacityTransformKeyframeAnimation;

public class TransformProperties extends BaseTransformProperties {
    @Nullable
    public final AnimatableFloat endOpacity;
    public final AnimatableFloat opacity;
    @Nullable
    public final AnimatableFloat startOpacity;

    /**
     * Defaults: scale (1, 1, 1) and opacity 100. The other members, including start and end
     * opacity, use their one-argument constructors.
     */
    public TransformProperties(Layer layer) {
        this(new AnimatableAnchorPoint(layer),
                new AnimatableVector(layer),
                new AnimatableVector(layer, new Point3D(1, 1, 1)),
                new AnimatableVector(layer),
                new AnimatableFloat(layer, 100),
                new AnimatableFloat(layer), new AnimatableFloat(layer), new AnimatableSkew(layer));
    }

    public TransformProperties(AnimatableAnchorPoint anchorPoint, AnimatableVector position, AnimatableVector scale,
                                AnimatableVector rotationY, AnimatableFloat opacity, @Nullable AnimatableFloat startOpacity,
                                @Nullable AnimatableFloat endOpacity, AnimatableSkew skew) {
        super(anchorPoint, position, scale, rotationY, skew);
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }

    /**
     * Each missing key falls back to a default: no "scale" entry gives (1, 1, 1), and no "opacity"
     * entry gives 100. Start and end opacity are not read from state and are always created at
     * 100, unlike the one-argument constructor, which builds them with no value.
     */
    public static TransformProperties fromState(Layer layer, BaseAnimatablesState state) {
        AnimatableAnchorPoint anchorPoint;
        AnimatableState animatableState = state.findAnimatableState("anchor");
        if (animatableState != null) {
            anchorPoint = new AnimatableAnchorPoint(layer, animatableState);
        } else {
            anchorPoint = new AnimatableAnchorPoint(layer);
        }

        AnimatableVector position;
        animatableState = state.findAnimatableState("translate");
        if (animatableState != null) {
            position = new AnimatableVector(layer, animatableState);
        } else {
            position = new AnimatableVector(layer);
        }

        AnimatableVector scale;
        animatableState = state.findAnimatableState("scale");
        if (animatableState != null) {
            scale = new AnimatableVector(layer, animatableState);
        } else {
            scale = new AnimatableVector(layer, new Point3D(1, 1, 1));
        }

        AnimatableVector rotationY;
        // The "rotation" entry feeds the rotation slot of the base class.
        animatableState = state.findAnimatableState("rotation");
        if (animatableState != null) {
            rotationY = new AnimatableVector(layer, animatableState);
        } else {
            rotationY = new AnimatableVector(layer);
        }

        AnimatableFloat opacity;
        animatableState = state.findAnimatableState("opacity");
        if (animatableState != null) {
            opacity = new AnimatableFloat(layer, animatableState);
        } else {
            opacity = new AnimatableFloat(layer, 100);
        }

        AnimatableSkew skew;
        animatableState = state.findAnimatableState("skew");
        if (animatableState != null) {
            skew = new AnimatableSkew(layer, animatableState);
        } else {
            skew = new AnimatableSkew(layer);
        }
        return new TransformProperties(anchorPoint, position, scale, rotationY, opacity, new AnimatableFloat(layer, 100), new AnimatableFloat(layer, 100), skew);
    }

    /**
     * Only the six keys fromState reads are written. Start and end opacity are not persisted, so
     * they return to 100 after a save and restore.
     */
    @Override
    public void addToState(BaseAnimatablesState state) {
        state.addAnimatableState("anchor", this.getAnchorPoint().getAnimatableState());
        state.addAnimatableState("opacity", this.getOpacity().getAnimatableState());
        state.addAnimatableState("rotation", this.getRotation().getAnimatableState());
        state.addAnimatableState("translate", this.getPosition().getAnimatableState());
        state.addAnimatableState("scale", this.getScale().getAnimatableState());
        state.addAnimatableState("skew", this.getSkew().getAnimatableState());
    }


    /**
     * Every member, start and end opacity included, is rebound with withLayer, so the copy belongs
     * to the target layer.
     */
    @Override
    public TransformProperties copy(Layer layer) {
        return new TransformProperties((AnimatableAnchorPoint) anchorPoint.withLayer(layer), (AnimatableVector) position.withLayer(layer), (AnimatableVector) scale.withLayer(layer), (AnimatableVector) rotation.withLayer(layer),
                (AnimatableFloat) this.opacity.withLayer(layer), (AnimatableFloat) this.startOpacity.withLayer(layer), (AnimatableFloat) this.endOpacity.withLayer(layer), (AnimatableSkew) skew.withLayer(layer));
    }

    /**
     * The animation gets this whole object, opacities included, rather than separate members.
     */
    @Override
    public OpacityTransformKeyframeAnimation createAnimation() {
        return new OpacityTransformKeyframeAnimation(this);
    }

    @Nullable
    public AnimatableFloat getEndOpacity() {
        return this.endOpacity;
    }

    public AnimatableFloat getOpacity() {
        return this.opacity;
    }

    @Nullable
    public AnimatableFloat getStartOpacity() {
        return this.startOpacity;
    }
}
