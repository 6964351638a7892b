/*
 * Persisted state for a rectangle shape; createModelByState builds a RectangleShape on the group's
 * parent layer from this state.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.RectangleShape;
import com.airbnb.lottie.model.content.ShapeGroup;

public class RectShapeState extends CommonContentModelState {
    @Override
    public Content createModelByState(ShapeGroup shapeGroup) {
        return new RectangleShape(shapeGroup.getParentLayer(),shapeGroup,this);
    }
}
