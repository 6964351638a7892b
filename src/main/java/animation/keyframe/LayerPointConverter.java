package animation.keyframe;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.Point3D;
import com.elrirel.data.MySize;

/**
 * Hands every conversion to the layer's converter, except z, which passes through unchanged.
 */
public class LayerPointConverter implements PointConverter {
    public Layer layer;

    public LayerPointConverter(Layer layer) {
        this.layer = layer;
    }

    @Override
    public PointF convertPoint(PointF pointF) {
        return layer.b.E.a(pointF);
    }

    @Override
    public float convertY(float x) {
        return layer.b.E.d(x);
    }

    @Override
    public float scaleX(float x) {
        return layer.b.E.g(x);
    }

    @Override
    public float scaleY(float x) {
        return layer.b.E.h(x);
    }

    @Override
    public float scaleZ(float z) {
        // Depth is never scaled.
        return z;
    }


    @Override
    public RectF convertRect(RectF rectF) {
        RectF f= layer.b.E.b(rectF);
        return f;
    }

    @Override
    public float convertX(float x) {
        return layer.b.E.c(x);
    }

    @Override
    public Point3D convertPoint3D(Point3D pointF) {
        // The argument is used without a null check, unlike AbstractPointConverter, so null
        // throws.
        return new Point3D(scaleX(pointF.x),scaleY(pointF.y),scaleZ(pointF.z));
    }

    @Override
    public MySize getCompositionSize() {
        return layer.b.k0();
    }

    @Override
    public PointF convertPointScaled(PointF p) {
        return layer.b.E.e(p);
    }

    @Override
    public RectF convertRectScaled(RectF rectF) {
        return layer.b.E.f(rectF);
    }


}
