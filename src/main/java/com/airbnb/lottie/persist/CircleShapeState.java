/*
 * Persists a circle shape's isReversed flag and builds a CircleContent model from this state.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.CircleContent;
import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;

/**
 * 圆形的描述
 */
public class CircleShapeState extends CommonContentModelState {
    public boolean isReversed;

    /**
     * The new content gets the group's parent layer, the group itself and this state.
     */
    @Override
    public Content createModelByState(ShapeGroup parentGroup) {
        return new CircleContent(parentGroup.getParentLayer(), parentGroup, this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CircleShapeState)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        CircleShapeState that = (CircleShapeState) o;

        return isReversed == that.isReversed;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The flag adds 1 or 0 on top of the content model hash.
        result = 31 * result + (isReversed ? 1 : 0);
        return result;
    }
}
