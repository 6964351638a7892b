package app.render;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.Point3D;
import com.elrirel.data.MySize;

import animation.keyframe.PointConverter;

// point converter for keyframe animation
// for point converter for keyframe animation, convert both point and rect to normalized space
/*

convert ways
1. to and from normalized value ->for keyframe to normalized, convert points
2.from normalized value to real size->for process to real value

 */

public class LayerTransformAdapter implements PointConverter {
    /**
     * Forwards every call to layer.propertyAnimator. Convert methods map pixels to normalized
     * values, and scale and Scaled methods map normalized values back to pixels.
     */
    public LayerTransformAdapter(Layer layer) {
        this.layer = layer;
    }

    public Layer layer;

    @Override
    public PointF convertPoint(PointF itemPos) {
        return layer.propertyAnimator.normalizePoint(itemPos);
    }

    @Override
    public float convertY(float y) {
        return layer.propertyAnimator.normalizeHeight(y);
    }

    @Override
    public RectF convertRect(RectF itemR) {
        return layer.propertyAnimator.normalizeRect(itemR);
    }

    @Override
    public float convertX(float x) {
        return layer.propertyAnimator.normalizeWidth(x);
    }

    /**
     * z passes through unchanged.
     */
    @Override
    public Point3D convertPoint3DScaled(Point3D point3D) {
        return new Point3D(scaleX(point3D.x), scaleY(point3D.y), scaleZ(point3D.z));
    }

    @Override
    public MySize getCompositionSize() {
        return layer.getSize();
    }


    @Override
    public PointF convertPointScaled(PointF point) {
        return layer.propertyAnimator.denormalizePoint(point);
    }

    @Override
    public RectF convertRectScaled(RectF rect) {
        return layer.propertyAnimator.denormalizeRect(rect);
    }

    @Override
    public float scaleY(float y) {
        return layer.propertyAnimator.denormalizeHeight(y);
    }

    @Override
    public float scaleX(float x) {
        return layer.propertyAnimator.denormalizeWidth(x);
    }

    /**
     * There is no depth bound to scale against, so z is returned as is.
     */
    @Override
    public float scaleZ(float z) {
        return z;
    }
}
