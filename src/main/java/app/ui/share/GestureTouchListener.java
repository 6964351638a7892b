/*
 * Turns raw touch events into four swipe callbacks and a single-tap callback for subclasses.
 * onTouch hands every event to one GestureDetector, which calls the inner GestureListener; that
 * listener sorts a fling by its dominant axis and calls the matching abstract method.
 */
package app.ui.share;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureTouchListener implements View.OnTouchListener {
  public abstract void onSwipeRight();

  public abstract void onSwipeUp();

  public abstract void onSwipeLeft();

  public abstract void onSwipeDown();

  public abstract boolean onSingleTap(MotionEvent e);

  public final GestureDetector detector;

  public GestureTouchListener(Context ctx) {
    detector = new GestureDetector(ctx, new GestureListener());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return detector.onTouchEvent(event);
  }

  public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      // Returning true for the down event lets the detector keep tracking the gesture, so later
      // fling and tap callbacks can fire.
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return onSingleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // The larger displacement picks the axis: dx=150 and dy=-40 is horizontal, and with a
        // horizontal speed over 100 it calls onSwipeRight. Distance and velocity must both exceed
        // 100, or no callback fires, though true is still returned.
        if (Math.abs(diffX) > Math.abs(diffY)) {
          if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
            if (diffX > 0) {
              onSwipeRight();
            } else {
              onSwipeLeft();
            }
          }
        } else {
          if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
            if (diffY > 0) {
              onSwipeDown();
            } else {
              onSwipeUp();
            }
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
        return false;
      }
      return true;
    }
  }
}
