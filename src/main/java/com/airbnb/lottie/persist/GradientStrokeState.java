/*
 * Adds a gradient type to the shared stroke state and builds a GradientStroke model for a shape
 * group from it.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.GradientStroke;
import com.airbnb.lottie.model.content.ShapeGroup;

public class GradientStrokeState extends BaseStrokeState {

    public GradientType gradientType;

    /**
     * Builds a GradientStroke gradient stroke model bound to the given group and to this state.
     */
    @Override
    public Content createModelByState(ShapeGroup group) {
        return new GradientStroke(group.getParentLayer(), group, this);
    }

    public GradientStrokeState() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GradientStrokeState)) return false;
        if (!super.equals(o)) return false;

        GradientStrokeState that = (GradientStrokeState) o;

        // Enum constants compare by identity; a null type equals only another null type and hashes
        // to 0.
        return gradientType == that.gradientType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (gradientType != null ? gradientType.hashCode() : 0);
        return result;
    }
}
