/*
 * Persisted state for a shape fill: it adds the fill-enabled flag and the Path fill type to the
 * common content state, and builds a ShapeFill on the group's parent layer.
 */
package com.airbnb.lottie.persist;

import android.graphics.Path;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.model.content.ShapeGroup;

public class ShapeFillState extends CommonContentModelState {
    public boolean fillEnabled;
    public Path.FillType fillType;
    @Override
    public Content createModelByState(ShapeGroup shapeGroup) {
        return new ShapeFill(shapeGroup.getParentLayer(),shapeGroup,this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShapeFillState)) return false;
        // The inherited fields must match first; fill types are enum values, so == is enough, and
        // two null types count as equal.
        if (!super.equals(o)) return false;

        ShapeFillState that = (ShapeFillState) o;

        if (fillEnabled != that.fillEnabled) return false;
        return fillType == that.fillType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (fillEnabled ? 1 : 0);
        result = 31 * result + (fillType != null ? fillType.hashCode() : 0);
        return result;
    }
}
