/*
 * Draws a filled oval whose box is spanned by two corner points, and lets the user drag it on a
 * MySelectRegionView. The shape is built by setTopLeft followed by setBottomRight, which keeps the
 * replaced corner in lastPoint for getDirtyRegion. Each drag step shifts both corners by float
 * deltas, recomputes bounds from them and repaints the old and new areas. On ACTION_UP an
 * OvalMoveAction with the box and corners from the start and end of the drag goes to the shared
 * undo manager. perform and undo reinstall those states and repaint.
 */
package app.calverel.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.curve.RectUtils;

import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;

import layout.maker.calverel.DrawManager;
import layout.maker.calverel.MySelectRegionView;

public class OvalSelectionTool implements DrawManager.LayerContent {
  public MySelectRegionView view;
  public MyUndoManager undoManager;
  public boolean changed;
  public int color;
  /**
   * Read only by getType and clone; the paint set up by initPaint does not use it.
   */
  public int strokeWidth = 10;
  public Paint paint = new Paint();
  public PointF topLeft;
  public PointF bottomRight;
  /**
   * Cached box of the corners, refreshed by setBottomRight and each drag step; draw and getRect
   * recompute the box from the points instead.
   */
  public Rect bounds;
  public float downX;
  public float downY;
  /**
   * The corner that was bottomRight before the latest setBottomRight; it may be the same object as
   * topLeft.
   */
  public PointF lastPoint;
  public Rect dragStartBounds;
  public PointF dragStartTopLeft;
  public PointF dragStartBottomRight;

  /**
   * Skips initPaint; clone uses it and copies the fields over.
   */
  public OvalSelectionTool() {
  }

  /**
   * Calls initPaint so the oval is drawn filled and anti-aliased.
   */
  public OvalSelectionTool(MySelectRegionView view, int color, MyUndoManager undoManager) {
    this.view = view;
    this.undoManager = undoManager;
    this.color = color;
    initPaint();
  }

  @Override
  public boolean handleTouch(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        downX = x;
        downY = y;
        // ACTION_DOWN needs topLeft and bottomRight already set, since their values are copied
        // here; copies are needed because the corners are offset in place below.
        dragStartBounds = new Rect(bounds);

        dragStartTopLeft = new PointF();
        dragStartTopLeft.set(topLeft);

        dragStartBottomRight = new PointF();
        dragStartBottomRight.set(bottomRight);
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE: {
        // Deltas stay float and are taken from the previous event, so no fraction is lost: a move
        // from 100 to 103.7 shifts the corners by 3.7.
        float dx = x - downX;
        float dy = y - downY;
        changed = true;
        Rect dirtyRect = new Rect(bounds);
        topLeft.offset(dx, dy);
        bottomRight.offset(dx, dy);
        // Reference check: when lastPoint is the same object as topLeft, the offset on topLeft has
        // already moved it, and offsetting it again would shift it twice.
        if (lastPoint != topLeft) {
          lastPoint.offset(dx, dy);
        }
        // Recomputed from the moved corners rather than offset, so the cached box follows the
        // float positions.
        bounds = getBounds();
        // Advancing the start makes the next delta relative to this event.
        downX = x;
        downY = y;
        dirtyRect.union(bounds);
        view.redrawAndInvalidate(dirtyRect);
        break;
      }
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // The after-points passed here are copies, so a later in-place drag does not change what
      // this action restores.
      undoManager.add(new OvalMoveAction(new Rect(dragStartBounds), new Rect(bounds), dragStartTopLeft, dragStartBottomRight, new PointF(topLeft.x, topLeft.y), new PointF(bottomRight.x, bottomRight.y)));
    }
    return true;
  }

  @Override
  public void reset() {
    changed = false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public int getType() {
    // With the default strokeWidth of 10 this returns 5; integer division drops the half, so 7
    // gives 3.
    return strokeWidth / 2;
  }

  @Override
  public void draw(Canvas canvas, Rect dirtyRect) {
    // The colour is set on every draw, so a new value in color shows on the next repaint.
    Rect rect = getBounds();
    paint.setColor(color);
    canvas.drawOval(new RectF(rect), paint);

  }

  @Override
  public Rect getRect() {
    return getBounds();
  }

  @Override
  public Rect getContentRect() {
    return getRect();
  }

  @Override
  public void move(float offsetX, float offsetY, boolean NonEditableMoveAllow) {
    // Stores copies of the pre-move state but adds no undo action; bounds moves by the offsets
    // truncated toward zero while the corners move by the exact values, e.g. 2.6 moves bounds by 2
    // and the corners by 2.6.
    dragStartBounds = new Rect(bounds);
    dragStartBottomRight = new PointF(bottomRight.x, bottomRight.y);
    dragStartTopLeft = new PointF(topLeft.x, topLeft.y);
    bounds.offset((int) offsetX, (int) offsetY);
    topLeft.offset(offsetX, offsetY);
    bottomRight.offset(offsetX, offsetY);
    changed = true;

  }

  @Override
  public boolean hasContent() {
    return changed;
  }

  /**
   * Covers the current box plus the box from topLeft to the previous corner, grown by one pixel on
   * each side by the negative inset, so the area the old corner reached is repainted too.
   */
  public Rect getDirtyRegion() {
    Rect area = RectUtils.unionRect(getBounds(), RectUtils.rectFromPoints(topLeft, lastPoint));
    area.inset(-1, -1);
    return area;
  }

  public Rect getBounds() {
    return RectUtils.rectFromPoints(topLeft, bottomRight);
  }

  public void initPaint() {
    paint.setAntiAlias(true);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStyle(Paint.Style.FILL);
  }

  /**
   * Keeps the replaced corner in lastPoint and refreshes bounds; setTopLeft must have run first,
   * since getBounds reads topLeft.
   */
  public void setBottomRight(PointF point) {
    lastPoint = bottomRight;
    bottomRight = point;
    bounds = getBounds();
  }

  /**
   * Points all three corner fields at the same object, so the oval starts from a single point
   * until setBottomRight supplies a second corner.
   */
  public void setTopLeft(PointF point) {
    topLeft = point;
    bottomRight = point;
    lastPoint = point;
  }

  @Override
  public DrawManager.LayerContent clone() {
    // 复制一份
    OvalSelectionTool f = new OvalSelectionTool();
    f.view = view;
    // view is shared with the original; the undo manager is built from this one.
    f.undoManager = new MyUndoManager(undoManager);
    f.color = color;
    f.strokeWidth = strokeWidth;
    f.paint = new Paint(paint);
    // topLeft is copied without a null check, so clone needs setTopLeft to have run.
    f.topLeft = new PointF();
    f.topLeft.set(topLeft);
    if (bottomRight != null) {
      f.bottomRight = new PointF();
      f.bottomRight.set(bottomRight);
    }
    if (dragStartTopLeft != null) {
      f.dragStartTopLeft = new PointF();
      f.dragStartTopLeft.set(dragStartTopLeft);
    }
    if (dragStartBottomRight != null) {
      f.dragStartBottomRight = new PointF();
      f.dragStartBottomRight.set(dragStartBottomRight);
    }
    if (lastPoint != null) {
      f.lastPoint = new PointF();
      f.lastPoint.set(lastPoint);
    }
    f.bounds = new Rect(bounds);
    if (dragStartBounds != null) {
      f.dragStartBounds = new Rect(dragStartBounds);
    }
    // changed is not carried over, so the clone's hasContent starts false.
    f.downX = downX;
    f.downY = downY;
    return f;
  }

  /**
   * Undo step for one drag of the oval; it writes the enclosing tool's bounds and corners.
   */
  public class OvalMoveAction extends UserAction {
    public Rect before;
    public Rect after;
    public PointF beforeTopLeft;
    public PointF beforeBottomRight;
    public PointF afterTopLeft;
    public PointF afterBottomRight;

    public OvalMoveAction(Rect beforeRect, Rect afterRect, PointF dragStartTopLeft, PointF dragStartBottomRight,
                          PointF topLeft, PointF bottomRight) {
      this.before = beforeRect;
      this.after = afterRect;
      // The before points are the objects made at ACTION_DOWN or in move; those methods create new
      // objects instead of changing these, so the stored values stay fixed.
      beforeTopLeft = dragStartTopLeft;
      beforeBottomRight = dragStartBottomRight;
      afterTopLeft = topLeft;
      afterBottomRight = bottomRight;
    }

    @Override
    public void perform() {
      Rect dirtyRect = new Rect(before);
      // The stored after rectangle itself becomes bounds, while the corners get fresh copies so
      // in-place drag offsets leave afterTopLeft and afterBottomRight unchanged.
      bounds = after;
      topLeft = new PointF(afterTopLeft.x, afterTopLeft.y);
      bottomRight = new PointF(afterBottomRight.x, afterBottomRight.y);
      dirtyRect.union(bounds);
      view.redrawAndInvalidate(dirtyRect);
    }

    @Override
    public void undo() {
      // Mirror of perform, repainting from the after box and restoring the before state.
      Rect dirtyRect = new Rect(after);
      bounds = before;
      topLeft = new PointF(beforeTopLeft.x, beforeTopLeft.y);
      bottomRight = new PointF(beforeBottomRight.x, beforeBottomRight.y);
      dirtyRect.union(bounds);
      view.redrawAndInvalidate(dirtyRect);
    }
  }
}
