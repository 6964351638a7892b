/*
 * Strokes in one keyframed colour. Only the colour is registered here; width, dashes, caps and
 * opacity are handled in RendererBase.
 */
package renderer;

import android.graphics.Color;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.keyframe.BaseKeyframeAnimation;

/** Strokes the group's path in one keyframed colour ({@link ShapeStroke}). */
public class ShapeStrokeDrawable extends RendererBase {
    public final BaseKeyframeAnimation<Integer, Integer> color;

    public ShapeStrokeDrawable(BaseLayer layer, ShapeStroke stroke) {
        super(layer, stroke);
        color = register(layer, stroke.getColor());
    }

    @Override
    protected void applyShader(RectF pathBounds) {
        Integer value = color == null ? null : color.getCurrentValue();
        paint.setShader(null);
        // The shader is cleared so that the colour shows, and a missing colour paints black.
        paint.setColor(value == null ? Color.BLACK : value);
    }
}
