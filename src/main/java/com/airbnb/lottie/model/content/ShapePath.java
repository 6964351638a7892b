/*
 * Models a freeform shape whose outline is a single animated path, weakly linked to its owning
 * group. copyTo stores the path in state under the key "path", and the state constructor reads it
 * back. Drawing is handed to a ShapePathDrawable. Implementing PathContent lets an enclosing
 * ShapeGroup pick this shape as the group's path source.
 */
package com.airbnb.lottie.model.content;

import animatable.AnimatablePath;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.ShapePathState;

import java.lang.ref.WeakReference;

import renderer.ContentDrawable;
import renderer.ShapePathDrawable;

public class ShapePath extends BaseContent implements PathContent {
    public WeakReference<ShapeGroup> groupRef;
    public AnimatablePath path;

    public ShapePath(Layer layer, ShapeGroup group) {
        super((ShapeLayer) layer);
        this.groupRef = new WeakReference<ShapeGroup>(group);
    }

    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        ShapePath shapePath = (ShapePath)content;
        // animateState is copied before the path. path must be non-null, and it is rebuilt for the
        // copy's parent layer.
        shapePath.getPathState().animateState = getPathState().animateState;
        shapePath.path = (AnimatablePath) path.withLayer(shapePath.getParentLayer());
        shapePath.getPathState().addAnimatableState("path", shapePath.path.getAnimatableState());
    }

    @Override
    public ContentState createState() {
        return new ShapePathState();
    }

    /**
     * Requires path to be set, which the state constructor always does.
     */
    @Override
    public boolean hasAnimatables() {
        return !path.isEmpty();
    }

    @Override
    public ContentDrawable createRenderer(BaseLayer baseLayer) {
        return new ShapePathDrawable(baseLayer,this);
    }

    @Override
    public Content copy(ShapeLayer newRoot, ShapeGroup group) {
        ShapePath shapePath = new ShapePath(newRoot,group);
        copyTo(shapePath);
        return shapePath;
    }

    public ShapePathState getPathState() {
        return (ShapePathState)state;
    }

    public AnimatablePath getPath() {
        return this.path;
    }

    public String toString() {
        return "ShapePath{" + "name=" + getName() + '}';
    }

    /**
     * The path is created from the "path" lookup whether or not a saved state was found, and layer
     * is cast to ShapeLayer for the superclass.
     */
    public ShapePath(Layer layer, ShapeGroup group, ShapePathState state) {
        super((ShapeLayer)layer,state);
        this.groupRef = new WeakReference<ShapeGroup>(group);
        AnimatableState savedPath = state.findAnimatableState("path");
        this.path = new AnimatablePath(layer,savedPath);
    }
}
