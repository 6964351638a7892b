/*
 * Draws a bitmap scaled into a rectangle and lets the user drag that rectangle across a
 * MySelectRegionView. Touch events move bounds in place and repaint the union of the old and new
 * positions. On ACTION_UP they push a BitmapMoveAction, holding the rectangles from the start and
 * end of the drag, onto the shared undo manager. The action's perform and undo swap those
 * rectangles back in as bounds and repaint. Any drag or move sets the changed flag, reset clears
 * it, and hasContent reports it.
 */
package app.calverel.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;

import layout.maker.calverel.DrawManager;
import layout.maker.calverel.MySelectRegionView;

/**
 * 图片工具，可以移动位置
 */
public class BitmapRegionTool implements DrawManager.LayerContent {

    public Bitmap bitmap;
    public Rect bounds;
    /**
     * Copy of bounds taken at ACTION_DOWN or in move; it becomes the before state of the next undo
     * action.
     */
    public Rect dragStartRect;
    /**
     * Position of the previous applied step, advanced by whole pixels only.
     */
    public float dragStartX;
    public float dragStartY;
    public MySelectRegionView view;
    public MyUndoManager undoManager;
    public boolean changed;

    /**
     * Leaves every field null; clone uses it and then fills the fields in.
     */
    public BitmapRegionTool() {

    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Keeps rect itself as bounds, so drags offset the caller's Rect object too.
     */
    public BitmapRegionTool(Rect rect, Bitmap bitmap, MySelectRegionView view, MyUndoManager undoManager) {
        this.view = view;
        this.undoManager = undoManager;
        this.bitmap = bitmap;
        this.bounds = rect;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragStartX = x;
                dragStartY = y;
                // Snapshot copy, because bounds is offset in place during the drag.
                dragStartRect = new Rect(bounds);
                break;
            }
            // ACTION_UP also applies the final step, so the position recorded for undo includes
            // the last finger movement.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                // The offset is measured from the previous event, not from ACTION_DOWN, because
                // the start point is advanced after each step by the whole pixels applied, so
                // fractions carry over to later events.
                int dx = (int) (x - dragStartX);
                int dy = (int) (y - dragStartY);
                changed = true;
                // Copy taken before the offset; the union with the new bounds below makes the
                // repaint cover both where the image was and where it is now.
                Rect dirtyRect = new Rect(bounds);
                bounds.offset(dx, dy);

                // Example: start 100, event at 103.7 gives dx 3 and the start becomes 103; the
                // next event at 104.2 gives dx 1, measured from 103.
                dragStartX += dx;
                dragStartY += dy;
                dirtyRect.union(bounds);
                view.redrawAndInvalidate(dirtyRect);
                break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Undo records a copy, because bounds keeps being mutated in place. perform and undo
            // then install copies of these rectangles as bounds.
            undoManager.add(new BitmapMoveAction(new Rect(dragStartRect), new Rect(bounds)));
        }
        // Consumes every event; actions other than down, move and up change nothing.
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
        return 10;
    }

    @Override
    public void draw(Canvas canvas, Rect dirtyRect) {
        if (bitmap != null) {
            // A null source rectangle draws the whole bitmap scaled to fill bounds; a fresh
            // default Paint is used on each call.
            canvas.drawBitmap(bitmap, null, bounds, new Paint());
        }
    }

    @Override
    public Rect getRect() {
        // Returns the live field, not a copy, so a caller that offsets it moves the image.
        return bounds;
    }

    @Override
    public Rect getContentRect() {
        return getRect();
    }

    @Override
    public void move(float offsetX, float offsetY, boolean NonEditableMoveAllow) {
        // Records the pre-move rectangle but adds no undo action; offsets are truncated toward
        // zero, so 2.9 moves by 2 and -2.9 by -2.
        dragStartRect = new Rect(bounds);
        bounds.offset((int) offsetX, (int) offsetY);
        changed = true;
    }

    @Override
    public boolean hasContent() {
        return changed;
    }

    @Override
    public DrawManager.LayerContent clone() {
        // changed is not copied, so the clone's hasContent starts false.
        BitmapRegionTool f = new BitmapRegionTool();
        if (bitmap != null) {
            f.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        if (bounds != null) {
            f.bounds = new Rect(bounds);
        }
        if (dragStartRect != null) {
            f.dragStartRect = new Rect(dragStartRect);
        }
        // The view is shared with the original, while the undo manager is a new MyUndoManager
        // built from this one.
        f.view = view;
        f.undoManager = new MyUndoManager(undoManager);
        f.dragStartX = dragStartX;
        f.dragStartY = dragStartY;
        return f;
    }


    /**
     * Undo step for one drag; as an inner class it writes the enclosing tool's bounds and repaints
     * through its view.
     */
    public class BitmapMoveAction extends UserAction {
        public Rect before;
        public Rect after;

        public BitmapMoveAction(Rect beforeRect, Rect afterRect) {
            this.before = beforeRect;
            this.after = afterRect;
        }

        @Override
        public void perform() {
            // The repaint region starts from the before rectangle, whatever bounds holds at this
            // moment.
            Rect dirtyRect = new Rect(before);
            bounds = new Rect(after);
            dirtyRect.union(bounds);
            view.redrawAndInvalidate(dirtyRect);
        }

        @Override
        public void undo() {
            // Mirror of perform: starts the repaint region from the after rectangle and restores
            // the before one.
            Rect dirtyRect = new Rect(after);
            bounds = new Rect(before);
            dirtyRect.union(bounds);
            view.redrawAndInvalidate(dirtyRect);
        }
    }
}
