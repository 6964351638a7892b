/*
 * Callbacks for a touch-driven scroller: an enabled check, each touch phase with its view and
 * event, and scroll offset changes.
 */
package app.maker;

import android.view.MotionEvent;
import android.view.View;

public interface ScrollTouchListener {
    boolean isScrollEnabled();
    boolean onTouchDown(View v,MotionEvent e);
    boolean onTouchMove(View v,MotionEvent e);
    boolean onTouchUp(View v,MotionEvent e);
    boolean onTouchCancel(View v,MotionEvent e);
    boolean onScrollChanged(int scrollX,int scrollY);

}
