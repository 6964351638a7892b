/*
 * Keeps a rectangle spanned by two corner points and lets the user drag it on a
 * MySelectRegionView. It shows a bitmap scaled into the rectangle or, when there is none, a blue
 * outline. Corners are placed with setTopLeft then setBottomRight, and setTopLeft also drops any
 * bitmap. Each drag step shifts both corners by float deltas, recomputes bounds and repaints the
 * old and new areas, and ACTION_UP adds a RectMoveAction to the shared undo manager. The action's
 * perform and undo reinstall the recorded box and corners and repaint.
 */
package app.calverel.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.curve.RectUtils;

import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;

import layout.maker.calverel.DrawManager;
import layout.maker.calverel.MySelectRegionView;

/**
 * 矩形框工具，可显示图片，可以移动位置
 */
public class RectOutlineTool implements DrawManager.LayerContent {

  public boolean changed;
  /**
   * Also used as the outline width and as the padding in getDirtyRegion; initPaint copies it into
   * the paint once, so a later change does not reach the paint.
   */
  public int strokeWidth = 4;
  public Paint paint;
  public PointF topLeft;
  public PointF bottomRight;
  public Rect bounds;
  public float downX;
  public float downY;
  /**
   * Holds the corner that was bottomRight before the latest setBottomRight; it may be the same
   * object as topLeft.
   */
  public PointF lastTopLeft;
  public MySelectRegionView view;
  public MyUndoManager undoManager;
  public Rect dragStartBounds;
  public PointF dragStartTopLeft;
  public PointF dragStartBottomRight;
  public Bitmap bitmap;

  /**
   * Sets up the outline paint; the corners stay null until setTopLeft.
   */
  public RectOutlineTool(MySelectRegionView view, MyUndoManager undoManager) {
    this.view = view;
    this.undoManager = undoManager;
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
        // Copies the box and corners as the before state of the undo action; topLeft and
        // bottomRight must already be set.
        dragStartBounds = new Rect(bounds);

        dragStartTopLeft = new PointF();
        dragStartTopLeft.set(topLeft);

        dragStartBottomRight = new PointF();
        dragStartBottomRight.set(bottomRight);
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE: {
        // Float deltas from the previous event keep fractions: a move from 100 to 103.7 shifts the
        // corners by 3.7.
        float dx = x - downX;
        float dy = y - downY;
        changed = true;
        Rect dirtyRect = new Rect(bounds);
        topLeft.offset(dx, dy);
        bottomRight.offset(dx, dy);
        // Reference check: when lastTopLeft is the same object as topLeft, it has already moved
        // with topLeft and must not be offset a second time.
        if (lastTopLeft != topLeft) {
          lastTopLeft.offset(dx, dy);
        }
        bounds = getBounds();
        downX = x;
        downY = y;
        dirtyRect.union(bounds);
        view.redrawAndInvalidate(dirtyRect);
        break;
      }
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // Copies of the end box and corners, so later in-place drags do not alter what the action
      // restores.
      undoManager.add(new RectMoveAction(new Rect(dragStartBounds), new Rect(bounds), dragStartTopLeft, dragStartBottomRight,
          new PointF(topLeft.x, topLeft.y), new PointF(bottomRight.x, bottomRight.y)));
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
    // With the default strokeWidth of 4 this is 2.
    return strokeWidth / 2;
  }

  @Override
  public void draw(Canvas canvas, Rect dirtyRect) {
    if (bitmap != null) {
      // The bitmap is scaled from its full size into the current box; otherwise the box is stroked
      // with the blue paint.
      canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), getBounds(), null);
    } else {
      Rect rect = getBounds();
      canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }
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
    // Only marks the layer changed so hasContent reports true; no coordinates are touched here.
    changed = true;
  }

  @Override
  public boolean hasContent() {
    return changed;
  }

  /**
   * Returns the box, or the area from topLeft to lastTopLeft when that area is not inside the box,
   * grown by strokeWidth on each side; e.g. box 10,10,50,50 with strokeWidth 4 gives 6,6,54,54.
   */
  public Rect getDirtyRegion() {
    Rect area = getBounds();
    Rect draggingArea = RectUtils.rectFromPoints(topLeft, lastTopLeft);
    if (area.contains(draggingArea)) {
      area.left -= strokeWidth;
      area.top -= strokeWidth;
      area.right += strokeWidth;
      area.bottom += strokeWidth;
      return area;
    }
    draggingArea.left -= strokeWidth;
    draggingArea.top -= strokeWidth;
    draggingArea.right += strokeWidth;
    draggingArea.bottom += strokeWidth;
    return draggingArea;
  }

  public Rect getBounds() {
    // Without either corner the result is an empty rectangle, so draw and getRect can run before
    // the shape is placed.
    if (topLeft == null) {
      return new Rect();
    }
    if (bottomRight == null) {
      return new Rect();
    }
    return RectUtils.rectFromPoints(topLeft, bottomRight);
  }

  public void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.BLUE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.MITER);
    paint.setStrokeWidth(strokeWidth);
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setBottomRight(PointF point) {
    // The replaced corner is kept for getDirtyRegion, and bounds is refreshed from the new pair.
    lastTopLeft = bottomRight;
    bottomRight = point;
    bounds = getBounds();
  }

  /**
   * All three corner fields point at one object until setBottomRight gives a second corner; the
   * bitmap is cleared so a new box starts as an outline.
   */
  public void setTopLeft(PointF point) {
    topLeft = point;
    bottomRight = point;
    lastTopLeft = point;
    bitmap = null;
  }

  @Override
  public DrawManager.LayerContent clone() {
    // 此工具不支持复制
    return null;
  }

  /**
   * Undo step for one drag; it writes the enclosing tool's bounds and corners and repaints through
   * its view.
   */
  public class RectMoveAction extends UserAction {
    public Rect before;
    public Rect after;
    public PointF beforeTopLeft;
    public PointF beforeBottomRight;
    public PointF afterBottomRight;
    public PointF afterTopLeft;

    public RectMoveAction(Rect beforeRect, Rect afterRect, PointF dragStartTopLeft, PointF dragStartBottomRight,
                          PointF topLeft, PointF bottomRight) {
      this.before = beforeRect;
      this.after = afterRect;
      beforeTopLeft = dragStartTopLeft;
      beforeBottomRight = dragStartBottomRight;
      afterTopLeft = topLeft;
      afterBottomRight = bottomRight;
    }

    @Override
    public void perform() {
      Rect dirtyRect = new Rect(before);
      // The stored rectangle object becomes bounds, while fresh corner copies keep the stored
      // points from being moved by later in-place offsets.
      bounds = after;
      topLeft = new PointF(afterTopLeft.x, afterTopLeft.y);
      bottomRight = new PointF(afterBottomRight.x, afterBottomRight.y);
      dirtyRect.union(bounds);
      view.redrawAndInvalidate(dirtyRect);
    }

    @Override
    public void undo() {
      // Mirror of perform, restoring the box and corners from the start of the drag.
      Rect dirtyRect = new Rect(after);
      bounds = before;
      topLeft = new PointF(beforeTopLeft.x, beforeTopLeft.y);
      bottomRight = new PointF(beforeBottomRight.x, beforeBottomRight.y);
      dirtyRect.union(bounds);
      view.redrawAndInvalidate(dirtyRect);
    }
  }
}
