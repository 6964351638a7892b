/*
 * Builds new PointF, RectF and Point3D values by passing each coordinate through the per-axis
 * convertX/convertY or scaleX/scaleY/scaleZ methods that a subclass supplies. A null input returns
 * null instead of throwing.
 */
package animation.keyframe;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.persist.Point3D;

public abstract class AbstractPointConverter implements PointConverter {


    @Override
    public PointF convertPoint(PointF p) {
        if(p!=null){
            return new PointF(convertX(p.x),convertY(p.y));
        }
        return null;
    }

    @Override
    public RectF convertRect(RectF rectF) {
        if(rectF!=null){
            // Each edge goes through the method for its own axis: left and right use convertX, top
            // and bottom use convertY. A new RectF is returned and the argument is not modified.
            RectF rect= new RectF(convertX(rectF.left),convertY(rectF.top)
                    ,convertX(rectF.right),convertY(rectF.bottom));
            return rect;
        }
        return null;
    }

    @Override
    public Point3D convertPoint3DScaled(Point3D pointF) {
        if(pointF!=null){
            return new Point3D(scaleX(pointF.x),scaleY(pointF.y)
                    ,scaleZ(pointF.z));

        }
        return null;
    }

    @Override
    public PointF convertPointScaled(PointF p) {
        if(p!=null){
            return new PointF(scaleX(p.x),scaleY(p.y));
        }
        return null;
    }

    @Override
    public RectF convertRectScaled(RectF rectF) {
        if(rectF!=null){
            RectF rect= new RectF(scaleX(rectF.left),scaleY(rectF.top)
                    ,scaleX(rectF.right),scaleY(rectF.bottom));
            return rect;
        }
        return null;
    }
}
