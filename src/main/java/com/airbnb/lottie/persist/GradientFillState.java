/*
 * Persists a gradient fill's gradient type and path fill type on top of the common content fields,
 * and turns them into a GradientFillContent for a shape group.
 */
package com.airbnb.lottie.persist;

import android.graphics.Path;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.GradientFillContent;
import com.airbnb.lottie.model.content.ShapeGroup;

public class GradientFillState extends CommonContentModelState {

    public GradientType gradientType;
    public Path.FillType fillType;

    /**
     * Builds the content model from this state, passing the group's parent layer and the group
     * itself to GradientFillContent.
     */
    @Override
    public Content createModelByState(ShapeGroup group) {
        return new GradientFillContent(group.getParentLayer(), group, this);
    }

    public GradientFillState() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GradientFillState)) return false;
        if (!super.equals(o)) return false;

        GradientFillState that = (GradientFillState) o;

        // Enum constants are compared by identity, which is exact for enums; a null type matches
        // only another null.
        if (gradientType != that.gradientType) return false;
        return fillType == that.fillType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each null enum field contributes 0, so two states that both lack a type still hash
        // alike.
        result = 31 * result + (gradientType != null ? gradientType.hashCode() : 0);
        result = 31 * result + (fillType != null ? fillType.hashCode() : 0);
        return result;
    }
}
