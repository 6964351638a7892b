/*
 * Records a freehand stroke as a list of points plus a matching polyline Path, and draws the path
 * with a stroked paint. addPoint extends both together, while move offsets the points and rebuilds
 * the path from them. The two stay in step only if points are added through addPoint. The stroke
 * width is kept in pixels and widens the reported bounds by half the width.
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
import com.elrirel.utils.MyUndoManager;

import java.util.ArrayList;

import layout.maker.calverel.DrawManager.LayerContent;

/**
 * 专门用于绘制路径
 */
public class BrushTool implements LayerContent {

    public Context context;

    public Paint paint;

    public int color;

    public ArrayList<PointF> points = new ArrayList<>();

    public Path path = new Path();

    public int strokeWidth = 20;

    public boolean modified = false;

    public MyUndoManager undoManager;

    public BrushTool() {}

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
        // Returns half the pixel stroke width, e.g. 10 for the default 20.
        return getStrokeWidth() / 2;
    }

    @Override
    public void draw(Canvas canvas, Rect srcRect) {
        Path path = getPath();
        canvas.drawPath(path, paint);
    }

    @Override
    public Rect getRect() {
        if (path.isEmpty()) {
            return new Rect();
        }
        RectF rf = new RectF();
        path.computeBounds(rf, false);
        Rect rect = new Rect();
        // Pads by half the stroke on each side because the stroke reaches that far past the path
        // line. With width 20 and a path left edge of 50.7, left becomes 50 - 10 = 40.
        rect.left = (int) rf.left - strokeWidth / 2;
        rect.top = (int) rf.top - strokeWidth / 2;
        rect.right = (int) rf.right + strokeWidth / 2;
        rect.bottom = (int) rf.bottom + strokeWidth / 2;
        return rect;
    }

    @Override
    public Rect getContentRect() {
        return getRect();
    }

    @Override
    public void move(float dx, float dy, boolean isAnimator) {
        if (points.size() > 0) {
            for (PointF point : points) {
                point.offset(dx, dy);
            }
            // The path is rebuilt from scratch, so it becomes straight segments through the moved
            // points.
            path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                PointF point = points.get(i);
                path.lineTo(point.x, point.y);
            }
            modified = true;
        }
    }

    @Override
    public boolean hasContent() {
        return modified;
    }

    @Override
    public LayerContent clone() {
        BrushTool ret = new BrushTool();
        // The clone gets its own undo manager built from this one. The points list and its PointF
        // objects are copied.
        ret.undoManager = new MyUndoManager(undoManager);
        ret.color = color;
        ret.path = new Path(path);
        ret.strokeWidth = strokeWidth;
        ret.context = context;
        ret.points = LassoSelectTool.copyPoints(points);
        if (paint != null) {
            ret.paint = new Paint(paint);
        }
        return ret;
    }

    /**
     * The first point starts the contour with moveTo; each later point adds a straight segment.
     */
    public void addPoint(PointF point1) {
        points.add(point1);
        if (points.size() > 1) {
            path.lineTo(point1.x, point1.y);
        } else {
            path.moveTo(point1.x, point1.y);
        }
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // SRC mode writes the stroke colour, alpha included, over the pixels beneath instead of
        // blending with them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setStrokeWidth(int strokeWidth) {
        // The value passed in is converted by DeviceUtils2.toPixels using the stored context. The
        // paint is updated only when the converted width differs from the current one.
        strokeWidth = DeviceUtils2.toPixels(strokeWidth, context);
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            if (paint != null) {
                paint.setStrokeWidth(this.strokeWidth);
            }
        }
    }

    public BrushTool(Context context, int color, MyUndoManager undoManager) {
        this.context = context;
        this.undoManager = undoManager;
        this.color = color;
        // initPaint reads color, so color has to be assigned before it runs.
        initPaint();
    }
}
