package com.airbnb.lottie.model.layer;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.persist.AnchorPoint;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.Point3D;

import java.lang.ref.WeakReference;

import animatable.AnimatableTextGradient;
import animatable.AnimatableTextProperties;
import animatable.KeyframeAnimation;
import animation.keyframe.ShaderKeyframeAnimation;
import app.layer.LayerEntry;

/**
 * A text layer: its text ranges ({@link AnimatableTextProperties}) carry keyframed colour,
 * gradient, rotation, scale, anchor, position and path values, which are added here through the
 * layer so that every change is redrawn and saved like the layer's own keyframes.
 */
public abstract class TextLayerModel extends ContentLayer {
    /** Redraw flag of a text range's value change. */
    public static final int TEXT_REDRAW = 16;

    public TextLayerModel(LottieComposition composition, LayerType layerType, RectF rect, boolean is3DLayer) {
        super(composition, layerType, rect, is3DLayer);
    }

    /** The drawn range of the text properties (null until the layer is drawn). */
    public abstract LayerEntry getLayerEntry(AnimatableTextProperties properties);

    public LayerEntry findTextRangeAnimation(AnimatableTextProperties properties) {
        return getLayerEntry(properties);
    }

    public void bindGradientAnimation(AnimatableTextProperties properties, AnimatableTextGradient gradient) {
        gradient.textStateRef = new WeakReference<>(properties);
        invalidate(TEXT_REDRAW);
    }

    private static boolean hasKeyframes(KeyframeAnimation<?, ?> animation) {
        return animation != null && animation.getKeyframeCount() > 1;
    }

    /**
     * Animated: the value at the frame becomes a keyframe there, so later keyframes animate from
     * it. Not animated: only that value is kept, as the single keyframe.
     */
    private <T> void setAnimated(KeyframeAnimation<T, ?> animation, boolean animated, long frame) {
        if (animation == null) {
            return;
        }
        T value = getValueAtTime(animation, frame);
        if (animated) {
            addKeyframeAtTime(animation, value, identityModifier, frame, null, TEXT_REDRAW);
        } else {
            animation.clear();
            addKeyframeAtTime(animation, value, identityModifier, frame, null, TEXT_REDRAW);
        }
    }

    // animateColor's value: 0..255 over a range (ShowCharLiterally fades each character in), the range's opacity
    public boolean hasColorKeyframes(AnimatableTextProperties p) {
        return hasKeyframes(p.getOpacityAnimation());
    }

    public void setColorAnimated(AnimatableTextProperties p, boolean animated, long frame) {
        setAnimated(p.getOpacityAnimation(), animated, frame);
    }

    public void addColorKeyframe(AnimatableTextProperties p, Integer color, long frame, InterpolatorItem interpolator) {
        if (p.getOpacityAnimation() == null) {
            p.createOpacityAnimation(color, frame);
            invalidate(TEXT_REDRAW);
            return;
        }
        addKeyframe(p.getOpacityAnimation(), color, frame, interpolator, identityModifier, TEXT_REDRAW);
    }

    // gradient
    public void addGradientColorKeyframe(AnimatableTextProperties p, GradientColor color, long frame) {
        addKeyframeAtTime(p.getGradientAnimation().colorAnimatable, color, identityModifier, frame, null, TEXT_REDRAW);
    }

    public void addGradientStartKeyframe(AnimatableTextProperties p, PointF point, long frame) {
        addKeyframeAtTime(p.getGradientAnimation().startAnimatable, point, identityModifier, frame, null, TEXT_REDRAW);
    }

    public void addGradientEndKeyframe(AnimatableTextProperties p, PointF point, long frame) {
        addKeyframeAtTime(p.getGradientAnimation().endAnimatable, point, identityModifier, frame, null, TEXT_REDRAW);
    }

    // rotation (degrees about z, pivoting on the range's anchor)
    public boolean hasRotationKeyframes(AnimatableTextProperties p) {
        return hasKeyframes(p.createTransformAnimation().getRotation());
    }

    public void setRotationAnimated(AnimatableTextProperties p, boolean animated, long frame) {
        setAnimated(p.createTransformAnimation().getRotation(), animated, frame);
    }

    public void addRotationKeyframe(AnimatableTextProperties p, Point3D rotation, long frame, InterpolatorItem interpolator) {
        addKeyframe(p.createTransformAnimation().getRotation(), rotation, frame, interpolator, identityModifier, TEXT_REDRAW);
    }

    // scale (about the range's anchor)
    public boolean hasScaleKeyframes(AnimatableTextProperties p) {
        return hasKeyframes(p.createTransformAnimation().getScale());
    }

    public void setScaleAnimated(AnimatableTextProperties p, boolean animated, long frame) {
        setAnimated(p.createTransformAnimation().getScale(), animated, frame);
    }

    public void addScaleKeyframe(AnimatableTextProperties p, Point3D scale, long frame, InterpolatorItem interpolator) {
        addKeyframe(p.createTransformAnimation().getScale(), scale, frame, interpolator, identityModifier, TEXT_REDRAW);
    }

    /** Sets the range's anchor at the frame (a keyframe there when it is animated). */
    public void setAnchorPoint(AnimatableTextProperties p, Point3D anchor, long frame) {
        addKeyframeAtTime(p.createTransformAnimation().getAnchor(), new AnchorPoint(anchor), identityModifier, frame, null,
                TEXT_REDRAW);
    }

    // position
    public boolean hasPositionKeyframes(AnimatableTextProperties p) {
        return hasKeyframes(p.createTransformAnimation().getPosition());
    }

    public void setPositionAnimated(AnimatableTextProperties p, boolean animated, long frame) {
        setAnimated(p.createTransformAnimation().getPosition(), animated, frame);
    }

    public void addPositionKeyframe(AnimatableTextProperties p, Point3D position, long frame, InterpolatorItem interpolator) {
        addKeyframe(p.createTransformAnimation().getPosition(), position, frame, interpolator, identityModifier, TEXT_REDRAW);
    }

    // path (texture/shader along the text)
    public void addPathKeyframe(AnimatableTextProperties p, ShaderKeyframeAnimation.ShaderFactory shader, long frame) {
        if (p.getPathAnimation() == null) {
            p.createPathAnimation(shader, frame);
            invalidate(TEXT_REDRAW);
        } else {
            addKeyframeAtTime(p.getPathAnimation(), shader, identityModifier, frame, null, TEXT_REDRAW);
        }
    }
}
