/*
 * Holds a freehand selection outline as raw points, a polyline Path and cubic curves fitted to the
 * points, and lets the user drag it on a selection view with undo. addPoint grows the points and
 * path; after a move, refitCurves rebuilds the curves from the points. Once curves exist, draw
 * fills the path and curves together; before that it strokes only the points inside the given
 * rect. A drag that ends with ACTION_UP is recorded as one LassoAction, which swaps these fields
 * between the before and after states.
 */
package app.calverel.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.curve2.CubicCurve;
import app.curve2.CurvePoint;

import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

import layout.maker.calverel.DrawManager.LayerContent;
import layout.maker.calverel.MySelectRegionView;

import sampling.PointResampler;

public class LassoSelectTool implements LayerContent {

    public ArrayList<CubicCurve> curves = new ArrayList<>();

    public ArrayList<PointF> points = new ArrayList<>();

    public Path path = new Path();

    //只绘制了stroke
    public Paint paint = new Paint();

    /**
     * Fills the closed outline once curves have been fitted.
     */
    public Paint fillPaint = new Paint();

    public int strokeWidth = 10;
    public Rect bounds;
    public float downX;
    public float downY;

    public boolean modified;
    /**
     * Snapshot taken on ACTION_DOWN and handed to the LassoAction recorded on ACTION_UP.
     */
    public ArrayList<CubicCurve> oldCurves = new ArrayList<>();

    public ArrayList<PointF> oldPoints = new ArrayList<>();

    public Path oldPath = new Path();

    /**
     * Bounds at ACTION_DOWN, used as the old side of the recorded action.
     */
    public Rect startBounds;
    public MySelectRegionView view;

    public MyUndoManager undoManager;
    public int color;

    public LassoSelectTool() {}

    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // The lists are copied, and the PointF objects are copied too, so a drag does
                // not move oldPoints. oldPath is a real copy as well.
                oldCurves = (ArrayList<CubicCurve>) curves.clone();
                oldPoints = copyPoints(points);
                oldPath = new Path(path);
                startBounds = computeBounds();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                //处理移动
                float dx = x - downX;
                float dy = y - downY;
                modified = true;
                // Bounds are read before and after the offset, so the invalidated area covers both
                // where the outline was and where it is now.
                Rect rect1 = computeBounds();
                path.offset(dx, dy);
                bounds = computeBounds();
                for (PointF pt : points) {
                    pt.offset(dx, dy);
                }
                refitCurves();
                // The down position moves to the current point, so each event applies only the
                // step since the last one; a down at x 100 followed by moves to 104 and 110 gives
                // offsets 4 and then 6.
                downX = x;
                downY = y;
                rect1.union(bounds);
                view.redrawAndInvalidate(rect1);
                break;
            }
            default: {
                // Other actions, such as cancel, change nothing and record no undo step.
                return true;
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The action takes the ACTION_DOWN snapshots as the old state and fresh copies of the
            // current state as the new one.
            undoManager.add(new LassoAction(
                    new Rect(startBounds),
                    new Rect(bounds),
                    oldCurves,
                    new ArrayList<>(curves),
                    oldPoints,
                    copyPoints(points),
                    oldPath,
                    new Path(path)
            ));
        }
        return true;
    }

    /**
     * Replaces the contents of list with cubic curves fitted to the closed outline; d is passed
     * straight to MySelectRegionView.fitCurve.
     */
    public static void fitCurves(List<CubicCurve> list, List<PointF> pointFs, double d, boolean isFit) {
        list.clear();
        if (isFit) {
            // With isFit, the points are first resampled by PointResampler into a new list, so the
            // closing point added below goes into that copy and not into the caller's list.
            pointFs = new ArrayList<>(PointResampler.resample(pointFs, 4.0));
        }
        // An empty outline leaves list empty.
        if (pointFs.size() < 1) {
            return;
        }
        // 闭合路径：把起点再加到末尾
        pointFs.add(pointFs.get(0));
        // Coordinates are packed as x,y pairs; three points plus the closing copy give an array of
        // 8 floats.
        float[] coords = new float[pointFs.size() * 2];
        for (int i = 0; i < pointFs.size(); i++) {
            PointF pt = pointFs.get(i);
            coords[i * 2] = pt.x;
            coords[i * 2 + 1] = pt.y;
        }
        double[] curves = MySelectRegionView.fitCurve(coords, d);
        // The result is read in groups of 8 doubles, four x,y control points per curve, so 16
        // values give two curves. A null or shorter result leaves list empty.
        if (curves != null && curves.length >= 8) {
            list.clear();
            for (int index = 0; index < curves.length; index += 8) {
                list.add(new CubicCurve(
                        new CurvePoint(curves[index], curves[index + 1]),
                        new CurvePoint(curves[index + 2], curves[index + 3]),
                        new CurvePoint(curves[index + 4], curves[index + 5]),
                        new CurvePoint(curves[index + 6], curves[index + 7])
                ));
            }
        }
    }

    @Override
    public void reset() {
        modified = false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int getType() {
        return strokeWidth / 2;
    }

    @Override
    public void draw(Canvas canvas, Rect rect) {
        // Each curve's path is added to a copy of the raw path, and the combined shape is filled
        // with WINDING so that overlapping pieces fill instead of cancelling out.
        if (hasCurves()) {
            Path path1 = new Path(path);
            path1.setFillType(Path.FillType.WINDING);
            for (CubicCurve cubicCurve : curves) {
                Path path2 = cubicCurve.toPath();
                if (path2 != null) {
                    drawCurve(canvas, cubicCurve);
                    path1.addPath(path2);
                }
            }
            canvas.drawPath(path1, fillPaint);
            return;
        }
        if (!path.isEmpty()) {
            // Without curves, only the points inside rect are joined and stroked.
            Path path1 = pathInRect(rect);
            canvas.drawPath(path1, paint);
        }
    }

    @Override
    public Rect getRect() {
        return computeBounds();
    }

    @Override
    public Rect getContentRect() {
        return getRect();
    }

    @Override
    public void move(float dx, float dy, boolean isAnimator) {
        // The path is offset and the curves are refitted from the moved points, but bounds is left
        // unchanged.
        path.offset(dx, dy);
        for (PointF pt : points) {
            pt.offset(dx, dy);
        }
        refitCurves();
    }

    @Override
    public boolean hasContent() {
        return modified;
    }

    public void addPoint(PointF point) {
        points.add(point);
        if (points.size() > 1) {
            path.lineTo(point.x, point.y);
        } else {
            path.moveTo(point.x, point.y);
            // Bounds are set only on the first point; later points leave them unchanged until a
            // drag recomputes them.
            bounds = computeBounds();
        }
    }

    public void refitCurves() {
        double radius = 4;
        // 4 is passed as d to fitCurves, with resampling on.
        fitCurves(curves, points, radius, true);
    }

    /**
     * Each PointF is a new object, so offsetting the copy leaves the source points in place;
     * BrushTool and EraserTool also clone through this method.
     */
    static ArrayList<PointF> copyPoints(List<PointF> src) {
        ArrayList<PointF> ret = new ArrayList<>(src.size());
        for (PointF pt : src) {
            ret.add(new PointF(pt.x, pt.y));
        }
        return ret;
    }

    public void drawCurve(Canvas canvas, CubicCurve curve) {
    }


    /**
     * Coordinates are truncated before the test, so (10.7, 5.2) is tested as (10, 5). Points
     * outside rect are skipped, and the next point inside is joined straight to the previous one.
     */
    public Path pathInRect(Rect rect) {
        Path path1 = new Path();
        boolean started = false;
        for (PointF pt : points) {
            if (rect.contains((int) pt.x, (int) pt.y)) {
                if (started) {
                    path1.lineTo(pt.x, pt.y);
                } else {
                    path1.moveTo(pt.x, pt.y);
                    started = true;
                }
            }
        }
        return path1;
    }

    public Rect computeBounds() {
        if (path.isEmpty()) {
            return new Rect();
        }
        RectF rf = new RectF();
        path.computeBounds(rf, false);
        Rect rect = new Rect();
        // Pads by twice the stroke width; with the default 10 and path bounds from 100 to 200 on
        // x, the rect spans 80 to 220.
        rect.left = (int) rf.left - strokeWidth * 2;
        rect.top = (int) rf.top - strokeWidth * 2;
        rect.right = (int) rf.right + strokeWidth * 2;
        rect.bottom = (int) rf.bottom + strokeWidth * 2;
        return rect;
    }

    public void initPaints() {
        Paint paint1 = paint;
        paint1.setAntiAlias(true);
        paint1.setColor(color);
        paint1.setStrokeJoin(Paint.Join.ROUND);
        paint1.setStrokeWidth(strokeWidth);
        paint1.setStyle(Paint.Style.STROKE);

        Paint paint2 = fillPaint;
        paint2.setAntiAlias(true);
        paint2.setColor(color);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeWidth(strokeWidth);
        paint2.setStyle(Paint.Style.FILL);
    }

    public boolean hasCurves() {
        return curves != null && curves.size() > 0;
    }

    @Override
    public LayerContent clone() {
        LassoSelectTool ret = new LassoSelectTool();
        ret.view = view;
        ret.undoManager = new MyUndoManager(undoManager);
        ret.color = color;
        ret.strokeWidth = strokeWidth;
        ret.paint = new Paint(paint);
        ret.fillPaint = new Paint(fillPaint);
        ret.path = new Path(path);
        ret.oldPath = new Path(oldPath);
        // ArrayList.clone copies the list but shares the CubicCurve objects.
        ret.curves = (ArrayList<CubicCurve>) curves.clone();
        ret.oldCurves = (ArrayList<CubicCurve>) oldCurves.clone();
        ret.points = copyPoints(points);
        ret.oldPoints = copyPoints(oldPoints);
        ret.bounds = new Rect(bounds);
        ret.startBounds = new Rect(startBounds);
        ret.downX = downX;
        ret.downY = downY;
        return ret;
    }

    public LassoSelectTool(MySelectRegionView view1, int color1, MyUndoManager undoManager) {
        view = view1;
        this.undoManager = undoManager;
        this.color = color1;
        // Both paints take color and strokeWidth at construction; changing those fields later does
        // not update the paints.
        initPaints();
    }

    /**
     * Stores the given lists and paths by reference. perform and undo put copies of them back, so
     * later edits of the selection do not change what they restore.
     */
    public class LassoAction extends UserAction {

        @Override
        public void perform() {
            // The invalidated area is the union of the old and new bounds, so both the area the
            // outline leaves and the area it enters are redrawn.
            Rect rect = new Rect(oldBounds);
            // The recorded Rect itself becomes bounds; this is kept intact because handleTouch
            // later assigns a new Rect from computeBounds instead of changing this one.
            bounds = newBounds;
            rect.union(bounds);
            curves = new ArrayList<>(newCurves);
            points = copyPoints(newPoints);
            path = new Path(newPath);
            view.redrawAndInvalidate(rect);
        }

        @Override
        public void undo() {
            Rect rect = new Rect(newBounds);
            bounds = oldBounds;
            rect.union(bounds);
            curves = new ArrayList<>(oldCurves);
            points = copyPoints(oldPoints);
            path = new Path(oldPath);
            view.redrawAndInvalidate(rect);
        }

        public Rect oldBounds;
        public Rect newBounds;
        public ArrayList<CubicCurve> oldCurves = new ArrayList<>();
        public ArrayList<CubicCurve> newCurves = new ArrayList<>();
        public ArrayList<PointF> oldPoints = new ArrayList<>();
        public ArrayList<PointF> newPoints = new ArrayList<>();
        public Path oldPath = new Path();
        public Path newPath = new Path();

        public LassoAction(Rect oldBounds, Rect newBounds, ArrayList<CubicCurve> oldCurves, ArrayList<CubicCurve> newCurves, ArrayList<PointF> oldPoints, ArrayList<PointF> newPoints, Path oldPath, Path newPath) {
            super();
            this.oldBounds = oldBounds;
            this.newBounds = newBounds;
            this.oldCurves = oldCurves;
            this.newCurves = newCurves;
            this.oldPoints = oldPoints;
            this.newPoints = newPoints;
            this.oldPath = oldPath;
            this.newPath = newPath;
        }
    }

}
