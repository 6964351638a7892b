/*
 * Records an eraser stroke as points plus a polyline Path and draws it with a CLEAR-mode paint,
 * which turns the pixels under the stroke transparent. The paint is built lazily on first use from
 * the current stroke width. The tool reports no content and an empty content rect, while getRect
 * still returns the stroke's padded bounds.
 */
package app.calverel.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;

import layout.maker.calverel.DrawManager.LayerContent;

public class EraserTool implements LayerContent {

    public int strokeWidth = 20;
    public ArrayList<PointF> points = new ArrayList<>();

    public Paint paint;

    public Path path = new Path();

    public EraserTool() {}

    @Override
    public boolean handleTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public int getType() {
        return getStrokeWidth() / 2;
    }

    @Override
    public void draw(Canvas canvas, Rect srcRect) {
        // getPaint is called here so the paint exists even for an instance made by the no-argument
        // constructor.
        canvas.drawPath(getPath(), getPaint());
    }

    @Override
    public Rect getRect() {
        if (path.isEmpty()) {
            return new Rect();
        }
        RectF rf = new RectF();
        path.computeBounds(rf, false);
        Rect rect = new Rect();
        rect.left = (int) rf.left - strokeWidth / 2;
        rect.top = (int) rf.top - strokeWidth / 2;
        rect.right = (int) rf.right + strokeWidth / 2;
        rect.bottom = (int) rf.bottom + strokeWidth / 2;
        return rect;
    }

    @Override
    public Rect getContentRect() {
        // Unlike getRect, this always returns an empty rect.
        return new Rect();
    }

    @Override
    public void move(float dx, float dy, boolean isAnimator) {
        // Unlike BrushTool.move, no modified flag is set, so hasContent stays false.
        if (points.size() > 0) {
            for (PointF point : points) {
                point.offset(dx, dy);
            }
            // The path is rebuilt from the moved points as straight segments.
            path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                PointF point = points.get(i);
                path.lineTo(point.x, point.y);
            }
        }
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public LayerContent clone() {
        EraserTool ret = new EraserTool();
        ret.path = new Path(path);
        ret.strokeWidth = strokeWidth;
        ret.context = context;
        // Each point is copied, so moving the clone leaves this tool's points in place.
        ret.points = LassoSelectTool.copyPoints(points);
        if (paint != null) {
            ret.paint = new Paint(paint);
        }
        return ret;
    }

    public void addPoint(PointF point1) {
        points.add(point1);
        if (points.size() > 1) {
            path.lineTo(point1.x, point1.y);
        } else {
            path.moveTo(point1.x, point1.y);
        }
    }

    /**
     * The paint is built once; a later setStrokeWidth changes only the field, so an existing paint
     * keeps the width it was created with.
     */
    public Paint getPaint() {
        if (paint != null) {
            return paint;
        }
        paint = new Paint();
        paint.setAlpha(0);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getStrokeWidth());
        // CLEAR writes transparent pixels wherever the stroke covers, whatever the paint's colour
        // or alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean hasPoints() {
        return points.size() > 0;
    }

    public Context context;

    public void setStrokeWidth(int strokeWidth) {
        // The value is converted to pixels with the stored context.
        this.strokeWidth = DeviceUtils2.toPixels(strokeWidth, context);
    }

    public EraserTool(Context context, EraserTool tool) {
        this.context = context;
        if (tool != null) {
            // The width is copied as is, since the other tool's value is already in pixels.
            this.strokeWidth = tool.strokeWidth;
        }
    }

}
