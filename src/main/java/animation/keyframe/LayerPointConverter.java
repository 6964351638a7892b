/*
 * Adapts a layer to PointConverter by forwarding most conversions to its composition's
 * pointConverter, which is read again on each call. Z is never scaled, and 3D points are built
 * here from scaleX, scaleY and the unchanged z.
 */
package animation.keyframe;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.Point3D;
import com.elrirel.data.MySize;

public class LayerPointConverter implements PointConverter {
    public Layer layer;

    public LayerPointConverter(Layer layer) {
        this.layer = layer;
    }

    @Override
    public PointF convertPoint(PointF pointF) {
        return layer.composition.pointConverter.convertPoint(pointF);
    }

    @Override
    public float convertY(float x) {
        return layer.composition.pointConverter.convertY(x);
    }

    @Override
    public float scaleX(float x) {
        return layer.composition.pointConverter.scaleX(x);
    }

    @Override
    public float scaleY(float x) {
        return layer.composition.pointConverter.scaleY(x);
    }

    @Override
    public float scaleZ(float z) {
        // Returns z unchanged, while x and y go through the composition's converter.
        return z;
    }


    @Override
    public RectF convertRect(RectF rectF) {
        return layer.composition.pointConverter.convertRect(rectF);
    }

    @Override
    public float convertX(float x) {
        return layer.composition.pointConverter.convertX(x);
    }

    @Override
    public Point3D convertPoint3DScaled(Point3D pointF) {
        // Builds the point locally instead of delegating, so z stays as given even if the
        // composition's converter would scale it.
        return new Point3D(scaleX(pointF.x),scaleY(pointF.y),scaleZ(pointF.z));
    }

    @Override
    public MySize getCompositionSize() {
        return layer.composition.getSize();
    }

    @Override
    public PointF convertPointScaled(PointF p) {
        return layer.composition.pointConverter.convertPointScaled(p);
    }

    @Override
    public RectF convertRectScaled(RectF rectF) {
        return layer.composition.pointConverter.convertRectScaled(rectF);
    }


}
