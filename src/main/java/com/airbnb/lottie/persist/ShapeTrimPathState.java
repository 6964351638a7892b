/*
 * Persisted state for a trim path: it adds a TrimPathType to the common content state and counts
 * it in equals and hashCode. createModelByState turns the state into a ShapeTrimPath on the
 * group's parent layer.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.model.content.ShapeTrimPath;

public class ShapeTrimPathState extends CommonContentModelState {
    public TrimPathType type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShapeTrimPathState)) return false;
        if (!super.equals(o)) return false;

        ShapeTrimPathState that = (ShapeTrimPathState) o;

        // Compared by reference; two null types count as equal.
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public Content createModelByState(ShapeGroup shapeGroup) {
        return new ShapeTrimPath(shapeGroup.getParentLayer(), shapeGroup, this);
    }
}
