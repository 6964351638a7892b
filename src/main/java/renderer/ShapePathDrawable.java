/*
 * Supplies a free path's outline by copying the current value of its tracked shape keyframes into
 * the cached path whenever PathShapeDrawable rebuilds it.
 */
package renderer;

import android.graphics.Path;

import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.content.ShapePath;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.keyframe.BaseKeyframeAnimation;

/** The outline of a free path ({@link ShapePath}), keyframed shape data. */
public class ShapePathDrawable extends PathShapeDrawable {
    public final BaseKeyframeAnimation<IShapeData, Path> shape;

    public ShapePathDrawable(BaseLayer layer, ShapePath shapePath) {
        super(layer, shapePath);
        shape = track(shapePath.getPath());
    }

    @Override
    protected void buildPath(Path path) {
        Path current = shape == null ? null : shape.getCurrentValue();
        // With no value the path stays empty after its reset.
        if (current != null) {
            path.set(current);
        }
    }
}
