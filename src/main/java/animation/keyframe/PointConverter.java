package animation.keyframe;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.persist.Point3D;
import com.elrirel.data.MySize;

/**
 * Adds point, rect and 3D conversions, plus the size of the composition, on top of the float
 * conversions.
 */
public interface PointConverter extends FloatConverter {
    PointF convertPoint(PointF p);
    RectF convertRect(RectF rectF);
    Point3D convertPoint3DScaled(Point3D pointF);
    MySize getCompositionSize();
    PointF convertPointScaled(PointF p);
    RectF convertRectScaled(RectF rectF);

    /** A width in pixels as a fraction of the composition's width. */
    default float toRelativeWidth(float width) {
        MySize size = getCompositionSize();
        return size.width == 0 ? 0 : width / size.width;
    }

    /** A height in pixels as a fraction of the composition's height. */
    default float toRelativeHeight(float height) {
        MySize size = getCompositionSize();
        return size.height == 0 ? 0 : height / size.height;
    }
}
