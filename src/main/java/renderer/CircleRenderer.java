/*
 * Builds the path of a keyframed ellipse: the constructor tracks the content's size animation, and
 * buildPath adds one oval for the animation's current value.
 */
package renderer;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.CircleContent;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.keyframe.BaseKeyframeAnimation;

/** The outline of an ellipse ({@link CircleContent}) of the keyframed size, centred on the group's origin. */
public class CircleRenderer extends PathShapeDrawable {
    public final CircleContent circle;
    public final BaseKeyframeAnimation<PointF, PointF> size;

    public CircleRenderer(BaseLayer layer, CircleContent circle) {
        super(layer, circle);
        this.circle = circle;
        size = track(circle.getSize());
    }

    @Override
    protected void buildPath(Path path) {
        PointF s = size == null ? null : size.getCurrentValue();
        // When there is no size animation or no current value, the path is left untouched.
        if (s == null) {
            return;
        }
        // Example: a size of (40, 20) gives the rect (-20, -10, 20, 10), and reversed content
        // winds it counter-clockwise.
        path.addOval(new RectF(-s.x / 2, -s.y / 2, s.x / 2, s.y / 2), circle.isReversed() ? Path.Direction.CCW : Path.Direction.CW);
    }
}
