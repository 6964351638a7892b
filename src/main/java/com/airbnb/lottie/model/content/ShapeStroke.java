/*
 * Adds a single animatable colour to the common stroke settings of StrokeContent. It persists that
 * colour in the stroke state under the key "color". The colour is set in two ways. Restoring from
 * a ShapeStrokeState reads the colour, or falls back to black. The two-argument constructor leaves
 * it null until copyTo fills it from another stroke. copy pairs that constructor with copyTo, so
 * copies get a colour bound to their own layer and registered in their own state.
 */
package com.airbnb.lottie.model.content;

import android.graphics.Color;
import android.graphics.Paint;

import animatable.AnimatableColorValue;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.ShapeStrokeState;

import renderer.ContentDrawable;
import renderer.ShapeStrokeDrawable;

/**
 * Stroke in one colour; the colour is animatable and kept in the stroke state under the key "color"
 * (the width, opacity, dashes, cap and join come from {@link StrokeContent}).
 */
public class ShapeStroke extends StrokeContent {
    /** How the ends of an open stroke are drawn. */
    public enum LineCapType {
        Butt, Round, Unknown;

        /**
         * Unknown has no paint equivalent and falls through to BUTT, as Butt does.
         */
        public Paint.Cap toPaintCap() {
            switch (this) {
                case Round:
                    return Paint.Cap.ROUND;
                case Butt:
                default:
                    return Paint.Cap.BUTT;
            }
        }
    }

    /** How the corners of a stroke are drawn. */
    public enum LineJoinType {
        Miter, Round, Bevel;

        /**
         * Round and any unlisted value map to ROUND.
         */
        public Paint.Join toPaintJoin() {
            switch (this) {
                case Bevel:
                    return Paint.Join.BEVEL;
                case Miter:
                    return Paint.Join.MITER;
                case Round:
                default:
                    return Paint.Join.ROUND;
            }
        }
    }

    /**
     * null after the two-argument constructor until copyTo sets it; hasAnimatables and copyTo
     * check for this.
     */
    public AnimatableColorValue color;

    public ShapeStroke(ShapeLayer layer, ShapeGroup group) {
        super(layer, group);
    }

    /** Restores from saved state; a missing colour becomes black. */
    public ShapeStroke(ShapeLayer layer, ShapeGroup group, ShapeStrokeState state) {
        super(layer, group, state);
        // A state saved without a "color" entry restores as opaque black rather than leaving the
        // colour null.
        AnimatableState savedColor = state.findAnimatableState("color");
        color = savedColor != null ? new AnimatableColorValue(layer, savedColor) : new AnimatableColorValue(layer, Color.BLACK);
    }

    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        ShapeStroke stroke = (ShapeStroke) content;
        // A source stroke with no colour leaves the target's colour as it was.
        if (color != null) {
            // Rebinding to the target's own parent layer keeps the copy from animating on the
            // source layer.
            stroke.color = (AnimatableColorValue) color.withLayer(stroke.getParentLayer());
            // Registering the colour in the target's state under "color" is what lets the
            // restoring constructor find it again.
            stroke.getStrokeState().addAnimatableState("color", stroke.color.getAnimatableState());
        }
    }

    @Override
    public ContentState createState() {
        return new ShapeStrokeState();
    }

    @Override
    public boolean hasAnimatables() {
        // A stroke counts as animated when the inherited values are or when a keyframed colour is
        // present.
        return super.hasAnimatables() || (color != null && color.isAnimated());
    }

    @Override
    public ContentDrawable createRenderer(BaseLayer baseLayer) {
        return new ShapeStrokeDrawable(baseLayer, this);
    }

    @Override
    public Content copy(ShapeLayer newRoot, ShapeGroup group) {
        // The two-argument constructor leaves the colour null; copyTo then fills it from this
        // stroke.
        ShapeStroke stroke = new ShapeStroke(newRoot, group);
        copyTo(stroke);
        return stroke;
    }

    public AnimatableColorValue getColor() {
        return color;
    }
}
