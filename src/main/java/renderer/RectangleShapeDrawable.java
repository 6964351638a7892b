/*
 * Builds a rectangle outline from its keyframed size and corner radius. Both values are tracked,
 * so a change in either one rebuilds the path.
 */
package renderer;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.RectangleShape;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.keyframe.BaseKeyframeAnimation;

/** The outline of a rectangle ({@link RectangleShape}) of the keyframed size and corner radius, centred on the group's origin. */
public class RectangleShapeDrawable extends PathShapeDrawable {
    public final BaseKeyframeAnimation<PointF, PointF> size;
    public final BaseKeyframeAnimation<Float, Float> cornerRadius;

    public RectangleShapeDrawable(BaseLayer layer, RectangleShape rectangle) {
        super(layer, rectangle);
        size = track(rectangle.getSize());
        cornerRadius = track(rectangle.getCornerRadius());
    }

    @Override
    protected void buildPath(Path path) {
        PointF s = size == null ? null : size.getCurrentValue();
        // With no size value the reset path stays empty, and drawPath then skips it.
        if (s == null) {
            return;
        }
        RectF rect = new RectF(-s.x / 2, -s.y / 2, s.x / 2, s.y / 2);
        Float radius = cornerRadius == null ? null : cornerRadius.getCurrentValue();
        // A zero or negative radius gives square corners.
        if (radius != null && radius > 0) {
            // The radius is capped at half the shorter side: size (100, 40) with radius 30 gives
            // 20, a fully rounded end. abs keeps a negative size from giving a negative cap.
            float r = Math.min(radius, Math.min(Math.abs(s.x), Math.abs(s.y)) / 2);
            path.addRoundRect(rect, r, r, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
    }
}
