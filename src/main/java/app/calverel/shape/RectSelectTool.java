/*
 * Holds a rectangular selection spanned by an anchor point and a corner point, and lets the user
 * drag it on a selection view with undo. setAnchor starts a selection and moveCorner stretches it,
 * and computeRect derives the rect from the two points. A touch drag moves the whole rectangle; a
 * drag that ends with ACTION_UP is recorded as one RectSelectAction holding the rect, anchor and
 * corner before and after. previousCorner keeps the corner from before the last change so
 * getInflatedRect can also cover the old area.
 */
package app.calverel.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.curve.RectUtils;

import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;

import layout.maker.calverel.DrawManager.LayerContent;
import layout.maker.calverel.MySelectRegionView;

public class RectSelectTool implements LayerContent {

    public PointF anchor;
    public PointF corner;
    public MySelectRegionView view;
    public float downX;
    public float downY;
    public Paint paint = new Paint();
    /**
     * This must be non-null before a drag, since handleTouch offsets it; setAnchor, moveCorner and
     * move all set it.
     */
    public PointF previousCorner;
    public Rect rect;
    public PointF startAnchor;
    /**
     * Snapshots taken on ACTION_DOWN and used as the old state of the recorded action.
     */
    public Rect startRect;
    public PointF startCorner;
    public int strokeWidth = 10;

    public MyUndoManager undoManager;
    public int color;
    public boolean modified;

    public RectSelectTool() {}

    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        float x;
        float y;
        x = motionEvent.getX();
        y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                startRect = new Rect(rect);
                startAnchor = new PointF();
                startAnchor.set(anchor);
                startCorner = new PointF();
                startCorner.set(corner);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float dx = x - downX;
                float dy = y - downY;
                modified = true;
                Rect rect1 = new Rect(rect);
                anchor.offset(dx, dy);
                corner.offset(dx, dy);
                // previousCorner moves with the rectangle so that getInflatedRect stays aligned
                // with it.
                previousCorner.offset(dx, dy);
                rect = computeRect();
                downX = x;
                // The down position follows the pointer, so each event applies only the step since
                // the previous one.
                downY = y;
                rect1.union(rect);
                view.redrawAndInvalidate(rect1);
                break;
            }
            default: {
                // Other actions, such as cancel, record nothing.
                return true;
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // On up, the last delta is applied first, then the whole drag is recorded from start
            // to end. anchor and corner are passed as copies, so later offsets on them do not
            // change the recorded new state.
            undoManager.add(new RectSelectAction(new Rect(startRect), new Rect(rect), startAnchor, startCorner, new PointF(anchor.x, anchor.y), new PointF(corner.x, corner.y)));
        }
        return true;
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
        Rect rect1 = computeRect();
        // The colour is applied on every draw, so a change to color shows without rebuilding the
        // paint.
        paint.setColor(color);
        canvas.drawRect(rect1, paint);
    }

    @Override
    public Rect getRect() {
        return computeRect();
    }

    @Override
    public Rect getContentRect() {
        return getRect();
    }

    @Override
    public void move(float dx, float dy, boolean isAnimator) {
        // previousCorner is copied before the offset, so it ends up one delta behind the moved
        // corner.
        previousCorner = new PointF(corner.x, corner.y);
        anchor.offset(dx, dy);
        corner.offset(dx, dy);
        rect = computeRect();
    }

    @Override
    public boolean hasContent() {
        return modified;
    }

    public RectSelectTool(MySelectRegionView view1, int color1, MyUndoManager undoManager) {
        view = view1;
        this.undoManager = undoManager;
        this.color = color1;
        initPaint();
    }

    public Rect getInflatedRect() {
        Rect rect1 = computeRect();
        // This is the rectangle as it stood with the previous corner; the union with the current
        // one spans both, and inset(-1, -1) grows it by one pixel on every side.
        Rect rect2 = RectUtils.rectFromPoints(anchor, previousCorner);
        rect1 = RectUtils.unionRect(rect1, rect2);
        rect1.inset(-1, -1);
        return rect1;
    }

    public Rect computeRect() {
        return RectUtils.rectFromPoints(anchor, corner);
    }

    public void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // FILL style is used, so strokeWidth plays no part in drawing.
        paint.setStyle(Paint.Style.FILL);
    }

    public void moveCorner(PointF newCorner) {
        // A copy of the old corner is kept for getInflatedRect.
        previousCorner = new PointF(corner.x, corner.y);
        corner = newCorner;
        rect = computeRect();
    }

    public void setAnchor(PointF newAnchor) {
        // All three fields then refer to one PointF object until moveCorner gives corner and
        // previousCorner their own.
        anchor = newAnchor;
        corner = newAnchor;
        previousCorner = newAnchor;
    }

    @Override
    public LayerContent clone() {
        RectSelectTool ret = new RectSelectTool();
        ret.view = view;
        ret.undoManager = new MyUndoManager(undoManager);
        ret.color = color;
        ret.strokeWidth = strokeWidth;
        ret.paint = new Paint(paint);
        if (anchor != null) {
            ret.anchor = new PointF();
            ret.anchor.set(anchor);
        }
        if (corner != null) {
            ret.corner = new PointF();
            ret.corner.set(corner);
        }
        if (startAnchor != null) {
            ret.startAnchor = new PointF();
            ret.startAnchor.set(startAnchor);
        }
        if (startCorner != null) {
            ret.startCorner = new PointF();
            ret.startCorner.set(startCorner);
        }
        if (previousCorner != null) {
            ret.previousCorner = new PointF();
            ret.previousCorner.set(previousCorner);
        }
        ret.rect = new Rect(rect);
        ret.startRect = new Rect(startRect);
        ret.downX = downX;
        ret.downY = downY;
        return ret;
    }

    public class RectSelectAction extends UserAction {

        public PointF newAnchor;
        public PointF newCorner;
        public Rect oldRect;
        public PointF oldAnchor;
        public PointF oldCorner;
        public Rect newRect;

        public RectSelectAction(Rect oldRect, Rect newRect, PointF oldAnchor, PointF oldCorner, PointF newAnchor, PointF newCorner) {
            this.oldRect = oldRect;
            this.newRect = newRect;
            this.oldAnchor = oldAnchor;
            this.oldCorner = oldCorner;
            this.newAnchor = newAnchor;
            this.newCorner = newCorner;
        }

        @Override
        public void perform() {
            // Invalidates the union of the old and new rect. The stored newRect itself becomes
            // rect, while anchor and corner get copies, so later drags that offset them do not
            // alter the recorded points.
            Rect rect = new Rect(oldRect);
            RectSelectTool.this.rect = newRect;
            RectSelectTool.this.anchor = new PointF(newAnchor.x, newAnchor.y);
            RectSelectTool.this.corner = new PointF(newCorner.x, newCorner.y);
            rect.union(RectSelectTool.this.rect);
            view.redrawAndInvalidate(rect);
        }

        @Override
        public void undo() {
            // Mirrors perform: it switches back to the ACTION_DOWN snapshots and redraws both
            // areas.
            Rect rect = new Rect(newRect);
            RectSelectTool.this.rect = oldRect;
            RectSelectTool.this.anchor = new PointF(oldAnchor.x, oldAnchor.y);
            RectSelectTool.this.corner = new PointF(oldCorner.x, oldCorner.y);
            rect.union(RectSelectTool.this.rect);
            view.redrawAndInvalidate(rect);
        }
    }

}
