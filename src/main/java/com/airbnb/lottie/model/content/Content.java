/*
 * Contract for every item in a shape layer: it reports animation, may build a nullable renderer,
 * copies itself into another layer and group, and exposes its id and state.
 */
package com.airbnb.lottie.model.content;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.ContentState;

import renderer.ContentDrawable;

public interface Content {

  boolean hasAnimatables();

  @Nullable
  ContentDrawable createRenderer(BaseLayer parentLayer);
  // 为复制结构提供方法
  Content copy(ShapeLayer newShapeLayer, ShapeGroup parent);
  long getId();

  public ContentState getState();
}
