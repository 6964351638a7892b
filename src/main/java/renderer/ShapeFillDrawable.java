/*
 * Paints a plain colour fill. The keyframed colour replaces any shader at draw time. Opacity is
 * registered here because the base constructor does so only for strokes, and the fill's own rule
 * is applied through getFillType.
 */
package renderer;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.keyframe.BaseKeyframeAnimation;

/** Fills the group's path in one keyframed colour ({@link ShapeFill}). */
public class ShapeFillDrawable extends RendererBase {
    public final ShapeFill fill;
    public final BaseKeyframeAnimation<Integer, Integer> color;

    public ShapeFillDrawable(BaseLayer layer, ShapeFill fill) {
        super(layer, fill);
        this.fill = fill;
        color = register(layer, fill.getColor());
        opacity = register(layer, fill.getOpacity());
    }

    @Override
    protected void applyShader(RectF pathBounds) {
        Integer value = color == null ? null : color.getCurrentValue();
        paint.setShader(null);
        // A missing colour value paints black.
        paint.setColor(value == null ? Color.BLACK : value);
    }

    @Override
    protected Path.FillType getFillType() {
        return fill.getFillType();
    }
}
