/*
 * Converts between pixel values and fractions of the layer's bounds, with no translation or matrix
 * applied. Normalizing divides x by the bounds width and y by the bounds height, and denormalizing
 * multiplies. The bounds are read from the layer on every call, so results follow later bound
 * changes.
 */
package app.render;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.layer.Layer;

/**
 * no matzrix transformation, only size mapping
 */
public class LayerSizeMapper {

    public Layer layer;

    public LayerSizeMapper(Layer layer) {
        this.layer = layer;
    }

    public PointF normalizePoint(PointF itemPos) {
        // Null input gives null. Any other input gives a new object and leaves the argument
        // unchanged.
        if (itemPos != null) {
            PointF p = new PointF();
            RectF bounds = layer.getLayerBounds();
            // With zero-width or zero-height bounds the point stays at (0,0) to avoid dividing by
            // zero. For example, (50,20) in 200 by 100 bounds gives (0.25,0.2).
            if (bounds.width() > 0 && bounds.height() > 0) {
                p.x = itemPos.x / bounds.width();
                p.y = itemPos.y / bounds.height();
            }
            return p;
        }
        return null;
    }

    public RectF normalizeRect(RectF rect) {
        if (rect != null) {
            RectF r = new RectF();
            RectF bounds = layer.getLayerBounds();
            if (bounds.width() > 0 && bounds.height() > 0) {
                r.left = rect.left / bounds.width();
                r.right = rect.right / bounds.width();
                r.top = rect.top / bounds.height();
                r.bottom = rect.bottom / bounds.height();
            }
            return r;
        }
        return null;
    }

    public float normalizeWidth(float width) {
        RectF bounds = layer.getLayerBounds();
        // Both dimensions are checked here too, so a zero height also makes the width result 0.
        if (bounds.width() > 0 && bounds.height() > 0) {
            return width / bounds.width();
        }
        return 0;
    }

    public float normalizeHeight(float height) {
        RectF bounds = layer.getLayerBounds();
        if (bounds.width() > 0 && bounds.height() > 0) {
            return height / bounds.height();
        }
        return 0;
    }

    public RectF denormalizeRect(RectF rect) {
        if (rect != null) {
            RectF rangeR = layer.getLayerBounds();
            RectF r = new RectF();

            // There is no guard here: empty bounds map every value to 0. For example, left 0.25 in
            // 200-wide bounds gives 50.
            r.left = rangeR.width() * rect.left;
            r.right = rangeR.width() * rect.right;
            r.top = rangeR.height() * rect.top;
            r.bottom = rangeR.height() * rect.bottom;
            return r;
        }
        return null;
    }

    public PointF denormalizePoint(PointF point) {
        if (point != null) {
            RectF rangeR = layer.getLayerBounds();
            PointF p = new PointF();
            p.x = rangeR.width() * point.x;
            p.y = rangeR.height() * point.y;

            return p;
        }
        return null;
    }

    public float denormalizeWidth(float x) {
        RectF rangeR = layer.getLayerBounds();
        return rangeR.width() * x;
    }

    public float denormalizeHeight(float y) {
        RectF rangeR = layer.getLayerBounds();
        return rangeR.height() * y;
    }
}
