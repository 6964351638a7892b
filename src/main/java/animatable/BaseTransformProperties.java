/*
 * Builds a transform from a BaseAnimatablesState with createFromState and writes it back with
 * addToState, both using the same five names. hasState tests for the anchor entry alone. copy
 * rebinds every part to another layer, createAnimation wraps the set in a
 * TransformKeyframeAnimation, and the animated checks report whether any part has keyframes.
 */
package animatable;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.BaseAnimatablesState;
import com.airbnb.lottie.persist.Point3D;

import animation.keyframe.TransformKeyframeAnimation;

/**
 * The keyframed transform of a layer or of a text range: anchor, position, scale, rotation and
 * skew, kept in the owner's state under the names "anchor", "translate", "scale", "rotation" and
 * "skew".
 */
public class BaseTransformProperties {
    public final AnimatableAnchorPoint anchorPoint;
    public final AnimatableVector position;
    public final AnimatableVector scale;
    public final AnimatableVector rotation;
    public final AnimatableSkew skew;

    public BaseTransformProperties(AnimatableAnchorPoint anchorPoint, AnimatableVector position, AnimatableVector scale,
                                   AnimatableVector rotation, AnimatableSkew skew) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.skew = skew;
    }

    /** The given anchor, no move, scale 1, no rotation or skew. */
    public BaseTransformProperties(Layer layer, AnimatableAnchorPoint anchorPoint) {
        // Scale starts at (1, 1, 1) so an untouched layer keeps its size; position and rotation
        // start at zero.
        this(anchorPoint, new AnimatableVector(layer), new AnimatableVector(layer, new Point3D(1, 1, 1)),
                new AnimatableVector(layer), new AnimatableSkew(layer));
    }

    /** Whether the state holds a transform. */
    public static boolean hasState(BaseAnimatablesState state) {
        // A state that holds other parts but no anchor counts as having no transform.
        return state.findAnimatableState("anchor") != null;
    }

    /** The transform kept in the state; a missing part takes its default. */
    public static BaseTransformProperties createFromState(Layer layer, BaseAnimatablesState state) {
        // Each AnimatableState that is found goes to the matching typed constructor; s is reused
        // for every name in turn.
        AnimatableState s = state.findAnimatableState("anchor");
        AnimatableAnchorPoint anchor = s != null ? new AnimatableAnchorPoint(layer, s) : new AnimatableAnchorPoint(layer);
        s = state.findAnimatableState("translate");
        AnimatableVector position = s != null ? new AnimatableVector(layer, s) : new AnimatableVector(layer);
        s = state.findAnimatableState("scale");
        // A missing scale falls back to (1, 1, 1), not to AnimatableVector's zero default, as in
        // the two-argument constructor.
        AnimatableVector scale = s != null ? new AnimatableVector(layer, s) : new AnimatableVector(layer, new Point3D(1, 1, 1));
        s = state.findAnimatableState("rotation");
        AnimatableVector rotation = s != null ? new AnimatableVector(layer, s) : new AnimatableVector(layer);
        s = state.findAnimatableState("skew");
        AnimatableSkew skew = s != null ? new AnimatableSkew(layer, s) : new AnimatableSkew(layer);
        return new BaseTransformProperties(anchor, position, scale, rotation, skew);
    }

    /**
     * Writes under the same five names that createFromState looks up.
     */
    public void addToState(BaseAnimatablesState state) {
        state.addAnimatableState("anchor", anchorPoint.getAnimatableState());
        state.addAnimatableState("translate", position.getAnimatableState());
        state.addAnimatableState("scale", scale.getAnimatableState());
        state.addAnimatableState("rotation", rotation.getAnimatableState());
        state.addAnimatableState("skew", skew.getAnimatableState());
    }

    public BaseTransformProperties copy(Layer layer) {
        // withLayer is typed as KeyframeAnimation, so each copy is cast back to its own class.
        return new BaseTransformProperties((AnimatableAnchorPoint) anchorPoint.withLayer(layer),
                (AnimatableVector) position.withLayer(layer), (AnimatableVector) scale.withLayer(layer),
                (AnimatableVector) rotation.withLayer(layer), (AnimatableSkew) skew.withLayer(layer));
    }

    public TransformKeyframeAnimation createAnimation() {
        return new TransformKeyframeAnimation(this);
    }

    /**
     * getAnchorPoint, getAnchor and getAnchorAnimation all return the same object, so a change
     * made through one shows through the others.
     */
    public AnimatableAnchorPoint getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableAnchorPoint getAnchor() {
        return anchorPoint;
    }

    public AnimatableAnchorPoint getAnchorAnimation() {
        return anchorPoint;
    }

    /**
     * getPosition and getPositionAnimation return the same object.
     */
    public AnimatableVector getPosition() {
        return position;
    }

    public AnimatableVector getPositionAnimation() {
        return position;
    }

    public AnimatableVector getScale() {
        return scale;
    }

    public AnimatableVector getRotation() {
        return rotation;
    }

    public AnimatableSkew getSkew() {
        return skew;
    }

    public boolean isTransformAnimated() {
        return anchorPoint.isAnimated() || position.isAnimated() || scale.isAnimated() || rotation.isAnimated()
                || skew.isAnimated();
    }

    /** Whether the opacity is keyframed; only a layer's transform has an opacity. */
    public boolean isOpacityAnimated() {
        // For the base class, or any other subclass, the instanceof test gives false without
        // reading any opacity.
        return this instanceof TransformProperties && ((TransformProperties) this).getOpacity().isAnimated();
    }

    public boolean hasAnimatables() {
        // True when any of the five parts, or a TransformProperties opacity, has keyframes.
        return isTransformAnimated() || isOpacityAnimated();
    }
}
