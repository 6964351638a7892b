/*
 * Holds one mask of a layer as animatable values bound to that layer, together with its persisted
 * MaskState. copy rebinds every animatable to another layer but keeps the same mode and the same
 * state object. Whether a mask is an image mask is not stored: it is read each time from the
 * path's current value. The optional expansion, opacity limit and feather are null when absent,
 * and every method that uses them checks for null first.
 */
package com.airbnb.lottie.model.content;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.ImageMaskShapeData;
import com.airbnb.lottie.persist.MaskState;

import animatable.AnimatableFloat;
import animatable.AnimatablePath;
import animatable.TransformProperties;

/**
 * A mask of a layer: its path (a shape, or an image mask), how it combines with the others, its
 * opacity (0..100), its own transform and the optional expansion, opacity limit and feather.
 */
public class Mask {
    /**
     * How this mask combines with the layer's other masks.
     */
    public enum MaskMode {
        MaskModeAdd,
        MaskModeSubtract,
        MaskModeIntersect,
        MaskModeNone
    }

    public final MaskMode maskMode;
    public final AnimatablePath maskPath;
    /** Opacity of the mask, 0..100 (drawn as the mask alpha). */
    public final AnimatableFloat maskOpacity;
    public final TransformProperties transform;
    @Nullable
    public final AnimatableFloat expansion;
    @Nullable
    public final AnimatableFloat opacityLimit;
    @Nullable
    public final AnimatableFloat feather;
    /**
     * The persisted state; its id backs getId and getIntId, and copy passes this same object to
     * the new mask.
     */
    public final MaskState state;

    public Mask(MaskMode maskMode, AnimatablePath maskPath, AnimatableFloat maskOpacity, TransformProperties transform,
                @Nullable AnimatableFloat expansion, @Nullable AnimatableFloat opacityLimit,
                @Nullable AnimatableFloat feather, MaskState state) {
        this.maskMode = maskMode;
        this.maskPath = maskPath;
        this.maskOpacity = maskOpacity;
        this.transform = transform;
        this.expansion = expansion;
        this.opacityLimit = opacityLimit;
        this.feather = feather;
        this.state = state;
    }

    /** A copy bound to another layer. */
    public Mask copy(Layer layer) {
        // Each animatable is rebuilt for the new layer, and the null optional values stay null.
        // maskMode and state are passed by reference, so the copy shares the MaskState object and
        // any change to it shows in both masks.
        return new Mask(maskMode, new AnimatablePath(layer, maskPath.getAnimatableState()),
                new AnimatableFloat(maskOpacity, layer), transform.copy(layer),
                expansion == null ? null : new AnimatableFloat(expansion, layer),
                opacityLimit == null ? null : new AnimatableFloat(opacityLimit, layer),
                feather == null ? null : new AnimatableFloat(feather, layer), state);
    }

    /** Feather, or null. */
    @Nullable
    public AnimatableFloat getFeather() {
        return feather;
    }

    /** Expansion, or null. */
    @Nullable
    public AnimatableFloat getExpansion() {
        return expansion;
    }

    /** Opacity limit, or null. */
    @Nullable
    public AnimatableFloat getOpacityLimit() {
        return opacityLimit;
    }

    /** The image of an image mask (null for a shape mask). */
    public ImageMaskShapeData getImageMask() {
        // Same result as getImageMaskData: null unless the path's current value is an
        // ImageMaskShapeData.
        return getImageMaskData();
    }

    /** The id of the mask's persisted state. */
    public int getIntId() {
        // The cast keeps only the low 32 bits, so an id beyond the int range comes back changed;
        // getId returns it whole.
        return (int) state.getId();
    }

    public long getId() {
        return state.getId();
    }

    /** The mask path. */
    public AnimatablePath getMaskPath() {
        return maskPath;
    }

    /** The persisted state. */
    public MaskState getState() {
        return state;
    }

    /** The mask opacity (0..100). */
    public AnimatableFloat getMaskOpacity() {
        return maskOpacity;
    }

    /** The mask's own transform. */
    public TransformProperties getTransform() {
        return transform;
    }

    /** Whether anything of the mask is keyframed. */
    public boolean isAnimated() {
        // The mask counts as animated when any present value is keyframed; the absent optional
        // values are skipped.
        return maskPath.isAnimated() || maskOpacity.isAnimated()
                || (expansion != null && expansion.isAnimated())
                || (opacityLimit != null && opacityLimit.isAnimated())
                || (feather != null && feather.isAnimated());
    }

    /** Whether it is an image mask. */
    public boolean hasImageMask() {
        return isImageMask();
    }

    public MaskMode getMaskMode() {
        return maskMode;
    }

    public boolean isImageMask() {
        // Decided from the path's value at this moment, so the answer follows whatever that value
        // currently is.
        return maskPath.getCurrentValue() instanceof ImageMaskShapeData;
    }

    @Nullable
    public ImageMaskShapeData getImageMaskData() {
        Object value = maskPath.getCurrentValue();
        // null for a shape mask.
        return value instanceof ImageMaskShapeData ? (ImageMaskShapeData) value : null;
    }
}
