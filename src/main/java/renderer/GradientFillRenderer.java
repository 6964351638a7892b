/*
 * Builds a gradient shader for a fill from three keyframed values, the colour stops and the start
 * and end points, which are read at draw time when RendererBase.drawPath calls applyShader with
 * the path's bounds. The points are fractions of those bounds, so the gradient stretches with the
 * outline. createShader is static so that the gradient stroke follows the same rules.
 */
package renderer;

import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.content.GradientFillContent;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.persist.GradientType;

import animation.keyframe.BaseKeyframeAnimation;

/**
 * Fills the group's path with a keyframed gradient ({@link GradientFillContent}); its start and end
 * points are fractions of the path's bounds.
 */
public class GradientFillRenderer extends RendererBase {
    public final GradientFillContent fill;
    public final BaseKeyframeAnimation<GradientColor, GradientColor> color;
    public final BaseKeyframeAnimation<PointF, PointF> start, end;

    public GradientFillRenderer(BaseLayer layer, GradientFillContent fill) {
        super(layer, fill);
        this.fill = fill;
        color = register(layer, fill.getColor());
        start = register(layer, fill.getStart());
        end = register(layer, fill.getEnd());
        // Set here because the base constructor reads opacity only from stroke content.
        opacity = register(layer, fill.getOpacity());
    }

    /**
     * The gradient shader over the bounds (null when there is no colour): linear from start to end,
     * or radial around start reaching end.
     */
    public static Shader createShader(GradientType type, GradientColor gradient, PointF start, PointF end, RectF bounds) {
        // No colours at all gives a null shader, which clears the paint's shader in applyShader.
        if (gradient == null || gradient.getColors() == null || gradient.getColors().length == 0) {
            return null;
        }
        int[] colors = gradient.getColors();
        float[] positions = gradient.getPositions();
        // Android gradients need at least two colours and, when positions are given, one position
        // per colour. So a single colour is doubled into a flat gradient, and mismatched positions
        // are dropped so that the colours spread evenly.
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
            positions = null;
        } else if (positions != null && positions.length != colors.length) {
            positions = null;
        }
        PointF s = start == null ? new PointF(0, 0) : start;
        PointF e = end == null ? new PointF(1, 1) : end;
        // Example: bounds (10, 20, 110, 220) with start (0.5, 0.5) give (60, 120), and the default
        // end (1, 1) gives the bottom-right corner (110, 220).
        float x0 = bounds.left + s.x * bounds.width(), y0 = bounds.top + s.y * bounds.height();
        float x1 = bounds.left + e.x * bounds.width(), y1 = bounds.top + e.y * bounds.height();
        if (type == GradientType.RADIAL) {
            float radius = (float) Math.hypot(x1 - x0, y1 - y0);
            // Those points give a radius of about 111.8. The floor of 0.001 keeps points that
            // coincide from giving a zero radius, which RadialGradient rejects.
            return new RadialGradient(x0, y0, Math.max(radius, 0.001f), colors, positions, Shader.TileMode.CLAMP);
        }
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    @Override
    protected void applyShader(RectF pathBounds) {
        paint.setShader(createShader(fill.getGradientType(), color == null ? null : color.getCurrentValue(),
                start == null ? null : start.getCurrentValue(), end == null ? null : end.getCurrentValue(), pathBounds));
    }

    @Override
    protected Path.FillType getFillType() {
        return fill.getFillType();
    }
}
