/*
 * Per-range animation settings for a text layer. It keeps a range selector, optional per-property
 * animatables (fill and stroke color, stroke width, tracking, vertical spacing, opacity,
 * transform, path, gradient) and a TextPropertiesState that persists them under string keys such
 * as "text_color". Animatables are either rebuilt from a saved state by the state constructor or
 * made lazily by the create* methods, which register each new one in state so it can be restored
 * later. The animate* and setAnimated* methods push keyframes through the TextLayerModel or flip
 * bits in state.animateState, and mark the state modified. toTextRange turns the animatables into
 * a LayerEntry of runtime keyframe animations; the create* methods also patch an existing
 * LayerEntry so a live layer picks up a property added later.
 */
package animatable;

import android.graphics.Color;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.TextLayerModel;
import com.airbnb.lottie.model.layer.EditableTextLayerModel;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.Point3D;
import com.airbnb.lottie.persist.TextPropertiesState;

import anim.interp.InterpolatorItems;
import animation.keyframe.ColorKeyframeAnimation;
import animation.keyframe.FloatKeyframeAnimation;
import animation.keyframe.IntegerKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;
import animation.keyframe.ShaderKeyframeAnimation;
import app.keyframe.FloatSize;
import app.layer.LayerEntry;
import app.layer.RangeAnimatables;
import app.layer.RangeSelector;
import com.elrirel.utils.AppLog;

/**
 * Holds animatable properties created in Text Range State ,such as a range of text,transformAnimation
 */
public class AnimatableTextProperties {

    /**
     * Final and non-null: every constructor assigns it and saves it into state, so code may use it
     * without a null check.
     */
    @NonNull
    final public RangeSelector textRangeStore;
    public AnimatableTextPath pathAnimation;
    public AnimatableTextGradient gradientAnimation;
    public BaseTransformProperties transform;
    public TextPropertiesState state;
    @Nullable
    public AnimatableIntegerValue opacityAnimation;
    @Nullable
    public AnimatableColorValue fillColorAnimation;
    @Nullable
    public AnimatableColorValue strokeColorAnimation;
    @Nullable
    public AnimatableFloat strokeWidthAnimation;
    @Nullable
    public AnimatableFloat trackingAnimation;
    public AnimatablePointValue verticalSpaceAnimation;
    /**
     * Only stored here and exposed through setForceUpdate and isForceUpdate; nothing in this class
     * reads it.
     */
    public boolean forceUpdate = false;
    public TextLayerModel layer;

    /**
     * Builds a selector from the layer alone and writes it into a fresh state; no property
     * animatable exists until a create* or animate* call adds one.
     */
    public AnimatableTextProperties(TextLayerModel layer) {
        this.layer = layer;
        this.state = new TextPropertiesState();
        textRangeStore = new RangeSelector(layer);
        textRangeStore.saveState(state);
    }

    /**
     * Create a empty properties,and will vary after we animate any of the properties
     */
    public AnimatableTextProperties(TextLayerModel layer, RangeSelector textRangeStore, boolean isCopy) {
        this.layer = layer;
        this.state = new TextPropertiesState();
        // The given selector is used as is, not rebuilt. copy passes one already copied for the
        // target layer, and saveState writes it into the new empty state.
        this.textRangeStore = textRangeStore;
        this.textRangeStore.saveState(state);
    }

    /**
     * The index range and padding go straight to the RangeSelector, which then saves itself into
     * the fresh state.
     */
    public AnimatableTextProperties(TextLayerModel layer, int fromIndex, int toIndex, int padding) {
        this.layer = layer;
        this.state = new TextPropertiesState();
        textRangeStore = new RangeSelector(layer, fromIndex, toIndex, padding);
        textRangeStore.saveState(state);
    }

    /**
     * Rebuilds from saved state: each animatable is made only when its key is present, so a
     * missing key leaves that field null. The keys read here are the same ones copy and the
     * create* methods write.
     */
    public AnimatableTextProperties(TextLayerModel layer, TextPropertiesState state) {
        this.layer = layer;
        this.state = state;
        this.textRangeStore = new RangeSelector(layer, state);
        if (BaseTransformProperties.hasState(state)) {
            transform = BaseTransformProperties.createFromState(layer, state);
        }
        AnimatableState fillColor = state.findAnimatableState("text_color");
        if (fillColor != null) {
            fillColorAnimation = new AnimatableColorValue(layer, fillColor);
        }
        AnimatableState strokeColor = state.findAnimatableState("text_strokecolor");
        if (strokeColor != null) {
            strokeColorAnimation = new AnimatableColorValue(layer, strokeColor);
        }
        AnimatableState strokeWidth = state.findAnimatableState("text_strokewidth");
        if (strokeWidth != null) {
            strokeWidthAnimation = new AnimatableFloat(layer, strokeWidth);
        }
        AnimatableState tracking = state.findAnimatableState("text_track");
        if (tracking != null) {
            trackingAnimation = new AnimatableFloat(layer, tracking);
        }
        AnimatableState vspace = state.findAnimatableState("text_vspace");
        if (vspace != null) {
            verticalSpaceAnimation = new AnimatablePointValue(layer, vspace);
        }
        AnimatableState opacity = state.findAnimatableState("text_opacity");
        if (opacity != null) {
            opacityAnimation = new AnimatableIntegerValue(layer, opacity);
        }
        // The layer is cast to EditableTextLayerModel here, so this constructor fails with
        // ClassCastException for any other TextLayerModel. The gradient is bound to the layer only
        // when create returns one.
        gradientAnimation = AnimatableTextGradient.create((EditableTextLayerModel) layer, this);
        if (gradientAnimation != null) {
            layer.bindGradientAnimation(this, gradientAnimation);
        }
    }

    /**
     * Only drops the reference. The path is never added to state by this class, so nothing there
     * needs undoing.
     */
    public void clearPath() {
        pathAnimation = null;
    }

    /**
     * Gradient entries are unregistered from state before the reference is dropped. The modified
     * flag is set only when a gradient existed, so a second call does nothing.
     */
    public void clearGradient() {
        if (gradientAnimation != null) {
            gradientAnimation.unregisterStates(state);
            gradientAnimation = null;
            state.setModified(true);
        }
    }

    public BaseTransformProperties getTransformAnimation() {
        return transform;
    }

    public AnimatableColorValue getFillColorAnimation() {
        return fillColorAnimation;
    }

    public AnimatableIntegerValue getOpacityAnimation() {
        return opacityAnimation;
    }

    public AnimatableTextPath getPathAnimation() {
        return pathAnimation;
    }

    public AnimatableColorValue getStrokeColorAnimation() {
        return strokeColorAnimation;
    }

    public AnimatableFloat getStrokeWidthAnimation() {
        return strokeWidthAnimation;
    }

    public AnimatableTextGradient getGradientAnimation() {
        return gradientAnimation;
    }

    /**
     * The id lives in state, and toTextRange uses it as the key of the LayerEntry it builds.
     */
    public long getId() {
        return state.getId();
    }

    /**
     * Whether we have any animations or keyframes,not including textRangeStore
     */
    public boolean hasAnimations() {
        if (fillColorAnimation != null && !fillColorAnimation.isEmpty()) {
            return true;
        }
        if (strokeColorAnimation != null && !strokeColorAnimation.isEmpty()) {
            return true;
        }
        if (strokeWidthAnimation != null && !strokeWidthAnimation.isEmpty()) {
            return true;
        }
        if (trackingAnimation != null && !trackingAnimation.isEmpty()) {
            return true;
        }
        if (verticalSpaceAnimation != null && !verticalSpaceAnimation.isEmpty()) {
            return true;
        }
        if (transform != null && transform.isTransformAnimated()) {
            return true;
        }
        if (opacityAnimation != null && !opacityAnimation.isEmpty()) {
            return true;
        }
        // The path counts as animated as soon as it exists, without a check on its keyframes.
        if (pathAnimation != null) {
            return true;
        }
        if ((gradientAnimation != null) && gradientAnimation.isAnimating()) {
            return true;
        }
        return false;
    }

    public boolean isGradientAnimated() {
        // Each is* check tests one bit of state.animateState. The setAnimated* methods set or
        // clear these bits; setAnimatedGradient, for example, uses 0x8000.
        return (state.animateState & 0x8000) != 0;
    }

    public boolean isStartPointAnimated() {
        return (state.animateState & 0x20000) != 0;
    }

    public boolean isEndPointAnimated() {
        return (state.animateState & 0x10000) != 0;
    }

    public boolean isVerticalSpaceAnimated() {
        // 0x1000 is also the bit that setAnimatedTracking sets and clears.
        return (state.animateState & 0x1000) != 0;
    }

    public boolean isStrokeWidthAnimated() {
        return (state.animateState & 0x800) != 0;
    }

    public boolean isStrokeColorAnimated() {
        return (state.animateState & 0x400) != 0;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isTrackAnimated() {
        return (state.animateState & 0x200) != 0;
    }

    /**
     * Linear shortcut for animateColorWithInterpolator.
     */
    public AnimatableTextProperties animateColor(int from, int to, long frameAt, Long end) {
        return animateColorWithInterpolator(from,to,frameAt,end,InterpolatorItems.linearItem);
    }

    public AnimatableTextProperties animateColorWithInterpolator(int from, int to, long frameAt, Long end,InterpolatorItem interpolatorItem) {
        // Color animation is switched on once, at frameAt, before the first keyframe goes in;
        // later calls only add keyframes. A null end becomes the layer's end frame. For example,
        // from at frame 0 with end null on a layer ending at 120 gives keyframes at 0 and 120.
        if (!layer.hasColorKeyframes(this)) {
            layer.setColorAnimated(this, true, frameAt);
        }
        layer.addColorKeyframe(this, from, frameAt,interpolatorItem);
        if (end == null) {
            end = layer.getEndFrame();
        }
        layer.addColorKeyframe(this, to, end,interpolatorItem);
        return this;
    }

    /**
     * Sets or clears bit 8, then marks the state modified so the change is saved.
     */
    public void setAnimatedFill(boolean animated) {
        if (animated) {
            state.animateState |= 8;
        } else {
            state.animateState &= ~8;
        }
        state.setModified(true);
    }

    /**
     * When turned on, the keyframe of an existing gradient color animatable is moved to position.
     * Otherwise a default two-stop gradient (white at 0, black at 1) is added as a keyframe at
     * position. When turned off, the last keyframe of the color animatable is removed. Both
     * branches end by marking the state modified.
     */
    public void setAnimatedGradient(boolean animated, long position) {
        if (animated) {
            state.animateState |= 0x8000;//enable the gradient animation
            if (gradientAnimation != null && gradientAnimation.colorAnimatable != null) {
                layer.setKeyframeTime(gradientAnimation.colorAnimatable, position, 16);
            } else {
                int colors[] = new int[]{
                        Color.WHITE,
                        Color.BLACK
                };

                float positions[] = new float[]{
                        0,
                        1
                };
                GradientColor gradientColor = new GradientColor(positions, colors);
                layer.addGradientColorKeyframe(this, gradientColor, position);
            }
        } else {
            state.animateState &= ~0x8000;
            if (gradientAnimation != null) {
                Layer.removeLastKeyframe(layer, gradientAnimation.colorAnimatable, 16);
            }
        }
        state.setModified(true);
    }

    /**
     * Same pattern as setAnimatedGradient, on bit 0x20000. It moves the keyframe of
     * gradientAnimation.endAnimatable, or adds a gradient end keyframe at (0, 1).
     */
    public void setAnimatedStartPoint(boolean animated, long position) {
        if (animated) {
            state.animateState |= 0x20000;
            if (gradientAnimation != null && gradientAnimation.endAnimatable != null) {
                layer.setKeyframeTime(gradientAnimation.endAnimatable, position, 16);
            } else {
                layer.addGradientEndKeyframe(this, new PointF(0, 1), position);
            }
        } else {
            state.animateState &= ~0x20000;
            if (gradientAnimation != null) {
                Layer.removeLastKeyframe(layer, gradientAnimation.endAnimatable, 16);
            }
        }
        state.setModified(true);
    }

    /**
     * Same pattern, on bit 0x10000. It uses gradientAnimation.startAnimatable, or adds a gradient
     * start keyframe at (0, 0).
     */
    public void setAnimatedEndPoint(boolean animated, long position) {
        if (animated) {
            state.animateState |= 0x10000;
            if (gradientAnimation != null && gradientAnimation.startAnimatable != null) {
                layer.setKeyframeTime(gradientAnimation.startAnimatable, position, 16);
            } else {
                layer.addGradientStartKeyframe(this, new PointF(), position);
            }
        } else {
            state.animateState &= ~0x10000;
            if (gradientAnimation != null) {
                Layer.removeLastKeyframe(layer, gradientAnimation.startAnimatable, 16);
            }
        }
        state.setModified(true);
    }

    /**
     * Sets or clears 0x1000, the bit isVerticalSpaceAnimated reads.
     */
    public void setAnimatedTracking(boolean animatad) {
        if (animatad) {
            state.animateState |= 0x1000;
        } else {
            state.animateState &= ~0x1000;
        }
        state.setModified(true);
    }

    /**
     * Sets or clears 0x800, the bit isStrokeWidthAnimated reads.
     */
    public void setAnimatedStrokeWidth(boolean feilds) {
        if (feilds) {
            state.animateState |= 0x800;
        } else {
            state.animateState &= ~0x800;
        }
        state.setModified(true);
    }

    /**
     * Linear shortcut for animateRotationWithInterpolator.
     */
    public AnimatableTextProperties animateRotation(float from, float to, PointF anchor, long startOfTime, Long endOfTime) {
        return animateRotationWithInterpolator(from,to,anchor,startOfTime,endOfTime,InterpolatorItems.linearItem);
    }

    /**
     * The anchor is set first at the current frame. The angle, in degrees, is held in z of a
     * Point3D (a turn about z), so from=2 and to=8 give (0,0,2) and (0,0,8). A null end means the
     * layer's end frame.
     */
    public AnimatableTextProperties animateRotationWithInterpolator(float from, float to, PointF anchor, long startOfTime, Long endOfTime,InterpolatorItem interpolatorItem) {
        setPosition(anchor);
        Point3D fromPoint = new Point3D(0, 0, from);
        Point3D toPoint = new Point3D(0, 0, to);
        // Rotation animation is switched on only when no rotation keyframes exist yet, so repeated
        // calls keep adding keyframe pairs to one animation.
        if (!layer.hasRotationKeyframes(this)) {
            layer.setRotationAnimated(this, true, startOfTime);
        }
        if (endOfTime == null) {
            endOfTime = layer.getEndFrame();
        }
        layer.addRotationKeyframe(this, fromPoint, startOfTime,interpolatorItem);
        layer.addRotationKeyframe(this, toPoint, endOfTime,interpolatorItem);
        return this;
    }

    /**
     * Linear shortcut for animateScaleWithInterpolator.
     */
    public AnimatableTextProperties animateScale(FloatSize from, FloatSize to, PointF anchor, long startOfTime, Long endOfTime) {
        return animateScaleWithInterpolator(from,to,anchor,startOfTime,endOfTime,InterpolatorItems.linearItem);
    }

    /**
     * The anchor (the pivot) is set at the current frame, then both sizes become scale points
     * with z forced to 1 before they are added as start and end keyframes.
     */
    public AnimatableTextProperties animateScaleWithInterpolator(FloatSize from, FloatSize to, PointF anchor, long startOfTime, Long endOfTime,InterpolatorItem interpolatorItem) {
        setPosition(anchor);
        if (!layer.hasScaleKeyframes(this)) {
            layer.setScaleAnimated(this, true, startOfTime);
        }
        if (endOfTime == null) {
            endOfTime = layer.getEndFrame();
        }
        Point3D p1 = new Point3D(from);
        p1.z = 1;
        Point3D p2 = new Point3D(to);
        p2.z = 1;
        layer.addScaleKeyframe(this, p1, startOfTime,interpolatorItem);
        layer.addScaleKeyframe(this, p2, endOfTime,interpolatorItem);
        return this;
    }

    /**
     * Sets or clears 0x400, the bit isStrokeColorAnimated reads.
     */
    public void setAnimatedStrokeColor(boolean animated) {
        if (animated) {
            state.animateState |= 0x400;
        } else {
            state.animateState &= ~0x400;
        }
        state.setModified(true);
    }

    /**
     * Adds a path keyframe at start through the layer. It does not assign pathAnimation itself.
     */
    public AnimatableTextProperties setAnimatedPath(long start, ShaderKeyframeAnimation.ShaderFactory shaderFactory) {
        layer.addPathKeyframe(this, shaderFactory, start);
        return this;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * The anchor is keyframed at the layer's current frame, not at a frame the caller passes.
     * Calls made at different playhead positions therefore land on different times.
     */
    public AnimatableTextProperties setPosition(PointF anchor) {
        layer.setAnchorPoint(this, new Point3D(anchor), layer.getCurrentFrame());
        return this;
    }

    public AnimatableTextProperties animatePosition(PointF from, PointF to, long startOfTime, Long endOfTime) {
        return animatePositionWithInterpolator(from,to,startOfTime,endOfTime,InterpolatorItems.linearItem);
    }

    public AnimatableTextProperties animatePositionWithInterpolator(PointF from, PointF to, long startOfTime, Long endOfTime,InterpolatorItem interpolatorItem) {
        // Unlike rotation and scale, no anchor is set here. The start keyframe is added before a
        // null end is resolved to the layer's end frame.
        if (!layer.hasPositionKeyframes(this)) {
            layer.setPositionAnimated(this, true, startOfTime);
        }
        layer.addPositionKeyframe(this, new Point3D(from), startOfTime,interpolatorItem);
        if (endOfTime == null) {
            endOfTime = layer.getEndFrame();
        }
        layer.addPositionKeyframe(this, new Point3D(to), endOfTime,interpolatorItem);
        return this;
    }

    /**
     * Sets or clears 0x200, the bit isTrackAnimated reads.
     */
    public void setAnimatedTrack(boolean animatad) {
        if (animatad) {
            state.animateState |= 0x200;
        } else {
            state.animateState &= ~0x200;
        }
        state.setModified(true);
    }

    /**
     * Create a copy of this animatableTextProperties and set the property to the new layer
     */
    public AnimatableTextProperties copy(Layer layer) {
        // The target layer must be a TextLayerModel, and it must be an EditableTextLayerModel when
        // a gradient exists. Each non-null animatable is rebound with withLayer and registered in
        // the new state under the key the state constructor reads, so the copy can be saved and
        // restored. pathAnimation is rebound but not registered.
        final TextLayerModel layerModel = (TextLayerModel) layer;
        final AnimatableTextProperties that = new AnimatableTextProperties(layerModel, textRangeStore.copyForLayer(layer), true);
        if (fillColorAnimation != null) {
            that.fillColorAnimation = (AnimatableColorValue) fillColorAnimation.withLayer(layer);
            that.state.addAnimatableState("text_color", that.fillColorAnimation.getAnimatableState());
        }
        if (strokeColorAnimation != null) {
            that.strokeColorAnimation = (AnimatableColorValue) strokeColorAnimation.withLayer(layer);
            that.state.addAnimatableState("text_strokecolor", that.strokeColorAnimation);
        }
        if (strokeWidthAnimation != null) {
            that.strokeWidthAnimation = (AnimatableFloat) strokeWidthAnimation.withLayer(layer);
            that.state.addAnimatableState("text_strokewidth", that.strokeWidthAnimation);
        }
        if (trackingAnimation != null) {
            that.trackingAnimation = (AnimatableFloat) trackingAnimation.withLayer(layer);
            that.state.addAnimatableState("text_track", that.trackingAnimation);
        }
        if (verticalSpaceAnimation != null) {
            that.verticalSpaceAnimation = (AnimatablePointValue) verticalSpaceAnimation.withLayer(layer);
            that.state.addAnimatableState("text_vspace", that.verticalSpaceAnimation);
        }
        if (pathAnimation != null) {
            that.pathAnimation = (AnimatableTextPath) pathAnimation.withLayer(layer);
        }

        if (transform != null) {
            that.transform = transform.copy(layer);
            that.transform.addToState(that.state);
        }

        if (opacityAnimation != null) {
            that.opacityAnimation = (AnimatableIntegerValue) opacityAnimation.withLayer(layer);
            that.state.addAnimatableState("text_opacity", that.opacityAnimation);
        }

        if (gradientAnimation != null) {
            that.gradientAnimation = gradientAnimation.copyFor((EditableTextLayerModel) layerModel, that);
            that.gradientAnimation.registerStates(that.state);
        }


        // The flag bits are copied last, as a whole, because the copy started from a fresh state
        // with no bits set.
        that.state.animateState = state.animateState;
        return that;
    }

    /**
     * Returns the existing fill animatable if there is one. Otherwise it creates one at startFrame
     * and registers it under "text_color". If the layer already has a LayerEntry for these
     * properties, the new animation goes into that entry's empty inLayer slot and is attached, so
     * a running layer sees it. A filled slot is only logged.
     */
    public AnimatableColorValue createFillColorAnimation(int color, long startFrame) {
        if (fillColorAnimation != null) {
            return fillColorAnimation;
        }
        fillColorAnimation = new AnimatableColorValue(layer, color, startFrame);
        state.addAnimatableState("text_color", fillColorAnimation.getAnimatableState());
        LayerEntry textRangeAnimation = layer.findTextRangeAnimation(this);
        if (textRangeAnimation != null) {
            if (textRangeAnimation.inLayer == null) {
                textRangeAnimation.inLayer = (IntegerKeyframeAnimation) fillColorAnimation.toAnimation();
                textRangeAnimation.attachAnimatable(textRangeAnimation.inLayer);
            } else {
                AppLog.error("AnimatableTextProperties","should not happen ,textRangeAnimation.fillColorAnimation must be null");
            }
        }
        return fillColorAnimation;
    }

    /**
     * Returns any existing gradient. A new gradient is only registered in state; unlike fill,
     * opacity and stroke, it does not patch an existing LayerEntry.
     */
    public AnimatableTextGradient createGradientAnimation(GradientColor startColors, PointF startPoint, PointF endPoint, long startFrame) {
        if (gradientAnimation != null) {
            return gradientAnimation;
        }
        gradientAnimation = new AnimatableTextGradient((EditableTextLayerModel) layer, this, startColors, startPoint, endPoint, startFrame);
        gradientAnimation.registerStates(state);
        return gradientAnimation;
    }

    /**
     * Same pattern as createFillColorAnimation. Opacity goes into the rangeSelector slot, the slot
     * toTextRange also uses for it.
     */
    public AnimatableIntegerValue createOpacityAnimation(int opacity, long startFrame) {
        if (opacityAnimation != null) {
            return opacityAnimation;
        }
        opacityAnimation = new AnimatableIntegerValue(layer, opacity, startFrame);
        state.addAnimatableState("text_opacity", opacityAnimation);
        LayerEntry textRangeAnimation = layer.findTextRangeAnimation(this);
        if (textRangeAnimation != null) {
            if (textRangeAnimation.rangeSelector == null) {
                textRangeAnimation.rangeSelector = (ColorKeyframeAnimation) opacityAnimation.toAnimation();
                textRangeAnimation.attachAnimatable(textRangeAnimation.rangeSelector);
            } else {
                AppLog.error("AnimatableTextProperties","should not happen ,textRangeAnimation.opacityAnimation must be null");
            }
        }
        return opacityAnimation;
    }

    /**
     * Builds a new LayerEntry keyed by getId with a RangeAnimatables over the selector. Each
     * non-null animatable is converted into its slot: fill to inLayer, stroke color to outLayer,
     * stroke width to inTimeline, tracking to outTimeline, vertical space to filterRef, transform
     * to transform, opacity to rangeSelector, path to effectRef. The gradient is not included, and
     * nothing is attached here, unlike in the create* methods.
     */
    public LayerEntry toTextRange() {
        LayerEntry textRangeAnimation = new LayerEntry(getId(), this);
        textRangeAnimation.rangeAnimatables = new RangeAnimatables(textRangeStore);
        if (fillColorAnimation != null) {
            textRangeAnimation.inLayer = (IntegerKeyframeAnimation) fillColorAnimation.toAnimation();
        }
        if (strokeColorAnimation != null) {
            textRangeAnimation.outLayer = (IntegerKeyframeAnimation) strokeColorAnimation.toAnimation();
        }
        if (strokeWidthAnimation != null) {
            textRangeAnimation.inTimeline = (FloatKeyframeAnimation) strokeWidthAnimation.toAnimation();
        }
        if (trackingAnimation != null) {
            textRangeAnimation.outTimeline = (FloatKeyframeAnimation) trackingAnimation.toAnimation();
        }
        if (verticalSpaceAnimation != null) {
            textRangeAnimation.filterRef = (PointFKeyframeAnimation) verticalSpaceAnimation.toAnimation();
        }
        if (transform != null) {
            textRangeAnimation.transform = transform.createAnimation();
        }
        if (opacityAnimation != null) {
            textRangeAnimation.rangeSelector = (ColorKeyframeAnimation) opacityAnimation.toAnimation();
        }
        if (pathAnimation != null) {
            textRangeAnimation.effectRef = (ShaderKeyframeAnimation) pathAnimation.toAnimation();
        }
        return textRangeAnimation;
    }

    /**
     * Returns any existing path. A new one is neither registered in state nor added to a
     * LayerEntry.
     */
    public AnimatableTextPath createPathAnimation(ShaderKeyframeAnimation.ShaderFactory shaderFactory, long frame) {
        if (pathAnimation != null) {
            return pathAnimation;
        }
        pathAnimation = new AnimatableTextPath(layer, shaderFactory, frame);
        return pathAnimation;
    }

    /**
     * Same pattern as createFillColorAnimation, under "text_strokecolor" and the outLayer slot.
     */
    public AnimatableColorValue createStrokeColorAnimation(int color, long startFrame) {
        if (strokeColorAnimation != null) {
            return strokeColorAnimation;
        }
        strokeColorAnimation = new AnimatableColorValue(layer, color, startFrame);
        state.addAnimatableState("text_strokecolor", strokeColorAnimation.getAnimatableState());
        LayerEntry textRangeAnimation = layer.findTextRangeAnimation(this);
        if (textRangeAnimation != null) {
            if (textRangeAnimation.outLayer == null) {
                textRangeAnimation.outLayer = (IntegerKeyframeAnimation) strokeColorAnimation.toAnimation();
                textRangeAnimation.attachAnimatable(textRangeAnimation.outLayer);
            } else {
                AppLog.error("AnimatableTextProperties","should not happen ,textRangeAnimation.strokeColorAnimation must be null");
            }
        }
        return strokeColorAnimation;
    }

    /**
     * Same pattern, under "text_strokewidth" and the inTimeline slot.
     */
    public AnimatableFloat createStrokeWidthAnimation(float strokeWidth, long startFrame) {
        if (strokeWidthAnimation != null) {
            return strokeWidthAnimation;
        }
        strokeWidthAnimation = new AnimatableFloat(layer, strokeWidth, startFrame);
        state.addAnimatableState("text_strokewidth", strokeWidthAnimation);
        LayerEntry textRangeAnimation = layer.findTextRangeAnimation(this);
        if (textRangeAnimation != null) {
            if (textRangeAnimation.inTimeline == null) {
                textRangeAnimation.inTimeline = (FloatKeyframeAnimation) strokeWidthAnimation.toAnimation();
                textRangeAnimation.attachAnimatable(textRangeAnimation.inTimeline);
            } else {
                AppLog.error("AnimatableTextProperties","should not happen ,textRangeAnimation.strokeColorAnimation must be null");
            }
        }
        return strokeWidthAnimation;
    }

    /**
     * A new transform starts with its anchor at (0.5, 0.5, 0). It is written into state, and when
     * a LayerEntry exists its animations are added to the layer's raw BaseLayer, which
     * getRawObject must return.
     */
    public BaseTransformProperties createTransformAnimation() {
        if (transform != null) {
            return transform;
        }
        transform = new BaseTransformProperties(layer, new AnimatableAnchorPoint(layer, new Point3D(0.5, 0.5, 0)));
        transform.addToState(state);
        LayerEntry textRangeAnimation = layer.findTextRangeAnimation(this);
        if (textRangeAnimation != null) {
            if (textRangeAnimation.transform == null) {
                textRangeAnimation.transform = transform.createAnimation();
                textRangeAnimation.transform.addAnimationsToLayer((BaseLayer) layer.getRawObject());
            } else {
                AppLog.error("AnimatableTextProperties","should not happen ,textRangeAnimation.transformAnimation must be null");
            }
        }
        return transform;
    }

}
