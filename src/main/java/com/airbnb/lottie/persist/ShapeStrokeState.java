/*
 * Stroke state whose createModelByState builds a ShapeStroke attached to the given group and that
 * group's parent layer, passing this state along.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;

public class ShapeStrokeState extends BaseStrokeState {
    @Override
    public Content createModelByState(ShapeGroup shapeGroup) {
        return new ShapeStroke(shapeGroup.getParentLayer(), shapeGroup, this);
    }
}
