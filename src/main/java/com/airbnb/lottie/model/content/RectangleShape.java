/*
 * Models a rectangle with an animated size and an optional animated corner radius, held by a layer
 * and weakly linked to its owning group. Its animatables are saved in state under "rcsize" and
 * "cornerr". copyTo writes them and the state constructor reads them back. Drawing is delegated to
 * a RectangleShapeDrawable.
 */
package com.airbnb.lottie.model.content;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.CommonContentModelState;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.RectShapeState;

import animatable.AnimatableFloat;
import animatable.AnimatablePointValue;

import java.lang.ref.WeakReference;

import renderer.ContentDrawable;
import renderer.RectangleShapeDrawable;

public class RectangleShape extends BaseContent implements PathContent{
    /**
     * Weak reference, so this shape does not keep its group reachable; get() can return null once
     * the group is collected.
     */
    public WeakReference<ShapeGroup> groupRef;
    public AnimatablePointValue size;
    public AnimatableFloat cornerRadius;

    public RectangleShape(ShapeLayer layer, ShapeGroup group) {
        super(layer);
        this.groupRef = new WeakReference<ShapeGroup>(group);
    }

    /**
     * size must be non-null, because it is rebuilt unconditionally. The corner radius is optional:
     * when it is null, no "cornerr" state is stored and the copy's radius stays null.
     */
    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        RectangleShape rectangleShape = (RectangleShape) content;
        rectangleShape.size = (AnimatablePointValue) this.size.withLayer(rectangleShape.layerRef.get());
        rectangleShape.getState().addAnimatableState("rcsize", rectangleShape.size.getAnimatableState());
        if(this.cornerRadius != null) {
            rectangleShape.cornerRadius = (AnimatableFloat) this.cornerRadius.withLayer(rectangleShape.layerRef.get());
            rectangleShape.getState().addAnimatableState("cornerr", rectangleShape.cornerRadius.getAnimatableState());
        }
        rectangleShape.getModelState().animateState = getModelState().animateState;
    }

    @Override
    public ContentState createState() {
        return new RectShapeState();
    }

    /**
     * Only size and corner radius are checked; a null or empty one contributes nothing.
     */
    @Override
    public boolean hasAnimatables() {
        if(size != null && !size.isEmpty()) return true;
        if(cornerRadius != null && !cornerRadius.isEmpty()) return true;
        return false;
    }

    @Override
    public ContentDrawable createRenderer(BaseLayer baseLayer) {
        return new RectangleShapeDrawable(baseLayer,this);
    }

    @Override
    public Content copy(ShapeLayer newRoot, ShapeGroup group) {
        RectangleShape rectangleShape = new RectangleShape(newRoot,group);
        copyTo(rectangleShape);
        return rectangleShape;
    }

    /**
     * Requires the state field to be a CommonContentModelState; copyTo reads and writes
     * animateState through this cast.
     */
    public CommonContentModelState getModelState() {
        return (CommonContentModelState)state;
    }

    public AnimatableFloat getCornerRadius() {
        return this.cornerRadius;
    }

    public AnimatablePointValue getSize() {
        return this.size;
    }

    public String toString() {
        return "RectangleShape{" + "size=" + size +'}';
    }

    /**
     * size is always created from the "rcsize" lookup. cornerRadius is created only when "cornerr"
     * was saved, matching the optional write in copyTo.
     */
    public RectangleShape(ShapeLayer layer, ShapeGroup group, RectShapeState state) {
        super(layer,state);
        this.groupRef = new WeakReference<ShapeGroup>(group);
        AnimatableState savedSizeState = state.findAnimatableState("rcsize");
        size = new AnimatablePointValue(layer,savedSizeState);

        AnimatableState savedRadiusState = state.findAnimatableState("cornerr");
        if(savedRadiusState != null)
            cornerRadius = new AnimatableFloat(layer,savedRadiusState);
    }
}
