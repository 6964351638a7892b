/*
 * Builds a Path for the current frame from keyframed shape data. Both the Path and the shape data
 * object are allocated once and rewritten on every interpolation, so each call returns the same
 * Path instance with new contents.
 */
package animation.keyframe;

import android.graphics.Path;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import app.keyframe.ShapeKeyframe;
import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.layer.Layer;

/**
 * Interpolates shape data between keyframes and caches the resulting path.
 */
public class ShapeKeyframeAnimation extends BaseKeyframeAnimation<IShapeData, Path> {
    public final Path path = new Path();
    public IShapeData shapeData;

    public ShapeKeyframeAnimation(KeyframeAnimation<IShapeData, Path> shapeAnimation, Layer layer) {
        super(shapeAnimation, layer);
    }

    @Override
    public IShapeData getValue() {
        getCurrentValue();
        return shapeData.clone();
    }

    @Override
    public Path interpolateValue(Keyframe<IShapeData> keyframe, float progress) {
        ShapeKeyframe shapeKeyframe = (ShapeKeyframe) keyframe;
        IShapeData start = shapeKeyframe.getStartValue();
        IShapeData end = shapeKeyframe.getEndValue();
        // The cached shape is created once, from whichever start value is seen first, and reused
        // for every later keyframe.
        if (shapeData == null) {
            shapeData = start.create();
        }

        if (start == end) {
            //if the start/end is the same, only one keyframe, set shape directly
            shapeData.setShapeData(start);
            path.reset();
            shapeData.addIntoPath(path);
            shapeData.setClose(start.isClosed());
            return path;
        }
        shapeData.reset();
        path.reset();
        //get interpolated shape data
        shapeData.interpolateBetween(start, end, progress);
        //to path
        path.reset();
        shapeData.addIntoPath(path);
        shapeData.setClose(start.isClosed());
        return path;
    }
}
