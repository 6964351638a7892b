/*
 * Strokes with the same gradient rules as the fill, handing its keyframed colours and points to
 * GradientFillRenderer.createShader at draw time. Stroke width, dashes and caps are handled by
 * RendererBase.
 */
package renderer;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.content.GradientStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.keyframe.BaseKeyframeAnimation;

/** Strokes the group's path with a keyframed gradient ({@link GradientStroke}). */
public class GradientStrokeDrawable extends RendererBase {
    public final GradientStroke stroke;
    public final BaseKeyframeAnimation<GradientColor, GradientColor> color;
    public final BaseKeyframeAnimation<PointF, PointF> start, end;

    public GradientStrokeDrawable(BaseLayer layer, GradientStroke stroke) {
        super(layer, stroke);
        this.stroke = stroke;
        color = register(layer, stroke.getColor());
        start = register(layer, stroke.getStartPoint());
        end = register(layer, stroke.getEndPoint());
    }

    @Override
    protected void applyShader(RectF pathBounds) {
        // The shader is rebuilt on every draw from the current values and the path's bounds. With
        // no colour value the shader is cleared.
        paint.setShader(GradientFillRenderer.createShader(stroke.getGradientType(), color == null ? null : color.getCurrentValue(),
                start == null ? null : start.getCurrentValue(), end == null ? null : end.getCurrentValue(), pathBounds));
    }
}
