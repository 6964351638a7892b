/*
 * Circle shape content whose CircleShapeState holds a "size" animatable and a reversed flag, drawn
 * by a CircleRenderer. The three-argument constructor rebuilds a circle from a stored state. The
 * two-argument one gives it a fresh id and a new empty state for copy to fill. copyTo rebinds the
 * size to the target's layer and registers it under the same "size" key the loading constructor
 * reads, so a copy's state holds what a later load looks up.
 */
package com.airbnb.lottie.model.content;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.CircleShapeState;
import com.airbnb.lottie.persist.ContentState;

import java.lang.ref.WeakReference;

import animatable.AnimatablePointValue;
import renderer.CircleRenderer;
import renderer.ContentDrawable;

public class CircleContent extends BaseContent implements PathContent {
  public AnimatablePointValue size;
  public WeakReference<ShapeGroup> shapeGroup;

  public CircleContent(ShapeLayer layer, ShapeGroup shapeGroup, CircleShapeState state) {
    super(layer, state);
    AnimatableState animatableState = state.findAnimatableState("size");
    size = new AnimatablePointValue(layer, animatableState);
  }

  public CircleContent(Layer layer, ShapeGroup shapeGroup) {
    super((ShapeLayer) layer);
    this.shapeGroup = new WeakReference<ShapeGroup>(shapeGroup);
  }

  @Override
  public void copyTo(Content content) {
    super.copyTo(content);
    CircleContent circleContent = (CircleContent) content;
    // The target's layer must already be set; the two-argument constructor does this before copy
    // calls copyTo.
    circleContent.size = (AnimatablePointValue) size.withLayer(circleContent.layerRef.get());
    circleContent.getCircleState().addAnimatableState("size", circleContent.size.getAnimatableState());
    circleContent.getCircleState().isReversed = getCircleState().isReversed;
  }

  @Override
  public ContentState createState() {
    return new CircleShapeState();
  }

  @Override
  public boolean hasAnimatables() {
    // Size is the only animatable value here, so it alone decides.
    return size.isAnimated();
  }

  public CircleShapeState getCircleState() {
    return (CircleShapeState) getState();
  }

  public AnimatablePointValue getSize() {
    return size;
  }

  public boolean isReversed() {
    return getCircleState().isReversed;
  }

  @Override
  public ContentDrawable createRenderer(BaseLayer parentLayer) {
    return new CircleRenderer(parentLayer, this);
  }

  @Override
  public Content copy(ShapeLayer newShapeLayer, ShapeGroup parent) {
    CircleContent circleContent = new CircleContent(newShapeLayer, parent);
    copyTo(circleContent);
    return circleContent;
  }
}
