/*
 * A trim path inside a shape group. It stores only its trim type, in a ShapeTrimPathState, and has
 * no animatables. Because it has no renderer, it contributes only through the group that holds it.
 * copy carries the type over explicitly after copyTo.
 */
package com.airbnb.lottie.model.content;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.ShapeTrimPathState;
import com.airbnb.lottie.persist.TrimPathType;

import renderer.ContentDrawable;

/**
 * A trim path of a shape group: it shortens the group's paths and draws nothing itself.
 */
public class ShapeTrimPath extends BaseContent {
    public final ShapeGroup group;

    /** Restores from saved state; the layer must be a ShapeLayer. */
    public ShapeTrimPath(Layer layer, ShapeGroup group, ShapeTrimPathState state) {
        // The cast throws ClassCastException for any layer that is not a ShapeLayer.
        super((ShapeLayer) layer, state);
        this.group = group;
    }

    public ShapeTrimPath(ShapeLayer layer, ShapeGroup group) {
        super(layer);
        this.group = group;
    }

    public TrimPathType getType() {
        return ((ShapeTrimPathState) state).type;
    }

    @Override
    public ContentState createState() {
        ShapeTrimPathState s = new ShapeTrimPathState();
        // A newly made trim path trims its paths simultaneously until its type is changed.
        s.type = TrimPathType.Simultaneously;
        return s;
    }

    @Override
    public boolean hasAnimatables() {
        return false;
    }

    /** A trim path draws nothing by itself. */
    @Nullable
    @Override
    public ContentDrawable createRenderer(BaseLayer parentLayer) {
        // Callers must accept a null renderer for this content.
        return null;
    }

    @Override
    public Content copy(ShapeLayer newShapeLayer, ShapeGroup parent) {
        ShapeTrimPath copy = new ShapeTrimPath(newShapeLayer, parent);
        // The type is set after copyTo, so the copy keeps this trim's type rather than the one its
        // own new state began with.
        copyTo(copy);
        ((ShapeTrimPathState) copy.state).type = getType();
        return copy;
    }
}
