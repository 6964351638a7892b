/*
 * Gradient fill model for a shape group. It holds the gradient colors, opacity, and start and end
 * points as animatables, while the gradient type, fill rule and animate setting live in the
 * GradientFillState. The loading constructor looks each animatable up in the state by key and
 * falls back to a default when the key is absent. copy builds an empty instance with a fresh
 * state, and copyTo rebinds each animatable to the target's layer and registers it under the same
 * keys, so the copy's state can be loaded the same way. A GradientFillRenderer draws the result.
 */
package com.airbnb.lottie.model.content;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.GradientFillState;
import com.airbnb.lottie.persist.GradientType;

import java.lang.ref.WeakReference;

import animatable.AnimatableGradientColor;
import animatable.AnimatableIntegerValue;
import animatable.AnimatablePointValue;
import renderer.ContentDrawable;
import renderer.GradientFillRenderer;

public class GradientFillContent extends BaseContent {
  public AnimatableGradientColor color;
  public AnimatableIntegerValue opacity;
  public AnimatablePointValue start;
  public AnimatablePointValue end;
  public boolean hidden;
  public WeakReference<ShapeGroup> shapeGroup;

  public GradientFillContent(ShapeLayer layer, ShapeGroup shapeGroup, GradientFillState fillState) {
    super(layer, fillState);
    this.shapeGroup = new WeakReference<ShapeGroup>(shapeGroup);
    AnimatableState stateGradientColor = state.findAnimatableState("color");
    if (stateGradientColor != null) {
      // Defaults when no state is stored: two stops of color 0, fully transparent, with evenly
      // spaced positions; opacity 255; start at (0, 0); end at (1, 1).
      color = new AnimatableGradientColor(layer, stateGradientColor);
    } else {
      GradientColor defualtGc = new GradientColor(null, new int[2]);
      color = new AnimatableGradientColor(layer, defualtGc);
    }

    AnimatableState statePosition = state.findAnimatableState("opacity");
    if (statePosition != null) {
      opacity = new AnimatableIntegerValue(layer, statePosition);
    } else {
      opacity = new AnimatableIntegerValue(layer, 255);
    }

    statePosition = state.findAnimatableState("start");
    if (statePosition != null) {
      start = new AnimatablePointValue(layer, statePosition);
    } else {
      start = new AnimatablePointValue(layer, new PointF());
    }

    statePosition = state.findAnimatableState("end");
    if (statePosition != null) {
      end = new AnimatablePointValue(layer, statePosition);
    } else {
      end = new AnimatablePointValue(layer, new PointF(1f, 1f));
    }
  }

  /**
   * Used by copy: it gets a fresh id and an empty state, and its animatables stay null until
   * copyTo fills them.
   */
  public GradientFillContent(Layer layer, ShapeGroup shapeGroup) {
    super((ShapeLayer) layer);
    this.shapeGroup = new WeakReference<ShapeGroup>(shapeGroup);
  }

  @Override
  public void copyTo(Content content) {
    super.copyTo(content);
    GradientFillContent gradientFillContent = (GradientFillContent) content;
    // Type and fill rule are plain state fields, so they are copied by value.
    gradientFillContent.getGradientState().gradientType = getGradientState().gradientType;
    gradientFillContent.getGradientState().fillType = getGradientState().fillType;

    gradientFillContent.color = (AnimatableGradientColor) color.withLayer(gradientFillContent.getParentLayer());
    // opacity is copied only when present; the copy then keeps no opacity and registers none.
    if (opacity != null) {
      gradientFillContent.opacity = (AnimatableIntegerValue) opacity.withLayer(gradientFillContent.getParentLayer());
    }

    gradientFillContent.start = (AnimatablePointValue) start.withLayer(gradientFillContent.getParentLayer());
    gradientFillContent.end = (AnimatablePointValue) end.withLayer(gradientFillContent.getParentLayer());
    gradientFillContent.getGradientState().animateState = getGradientState().animateState;

    // Registering each rebound animatable under the key the loading constructor reads keeps the
    // copy's state loadable.
    gradientFillContent.getGradientState().addAnimatableState("color", gradientFillContent.color.getAnimatableState());
    if (gradientFillContent.opacity != null)
      gradientFillContent.getGradientState().addAnimatableState("opacity", gradientFillContent.opacity.getAnimatableState());
    gradientFillContent.getGradientState().addAnimatableState("start", gradientFillContent.start.getAnimatableState());
    gradientFillContent.getGradientState().addAnimatableState("end", gradientFillContent.end.getAnimatableState());
  }

  @Override
  public ContentState createState() {
    return new GradientFillState();
  }

  public GradientFillState getGradientState() {
    return (GradientFillState) state;
  }

  @Override
  public boolean hasAnimatables() {
    // Any single animated value is enough; a null value counts as not animated.
    if (color != null && color.isAnimated()) {
      return true;
    }
    if (opacity != null && opacity.isAnimated()) {
      return true;
    }
    if (start != null && start.isAnimated()) {
      return true;
    }
    if (end != null && end.isAnimated()) {
      return true;
    }
    return false;
  }

  public boolean isHidden() {
    // hidden is a plain field, not part of the state, and copyTo does not carry it over.
    return hidden;
  }

  public GradientType getGradientType() {
    return getGradientState().gradientType;
  }

  public Path.FillType getFillType() {
    return getGradientState().fillType;
  }

  public AnimatableGradientColor getColor() {
    return color;
  }

  public AnimatableIntegerValue getOpacity() {
    return opacity;
  }

  public AnimatablePointValue getStart() {
    return start;
  }

  public AnimatablePointValue getEnd() {
    return end;
  }

  @Override
  public ContentDrawable createRenderer(BaseLayer parentLayer) {
    return new GradientFillRenderer(parentLayer, this);
  }

  @Override
  public Content copy(ShapeLayer newShapeLayer, ShapeGroup parent) {
    GradientFillContent gradientFillContent = new GradientFillContent(newShapeLayer, parent);
    copyTo(gradientFillContent);
    return gradientFillContent;
  }
}
