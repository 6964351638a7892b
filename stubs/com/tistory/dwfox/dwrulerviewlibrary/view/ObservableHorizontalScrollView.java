// Stand-in for DWRulerView's ObservableHorizontalScrollView (com.tistory.dwfox:dwrulerviewlibrary), not served
// by any registry: a HorizontalScrollView that reports its scrolls, and the position where a scroll comes to rest.
package com.tistory.dwfox.dwrulerviewlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /** Told of each scroll and of the position where scrolling stops after a touch. */
    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableHorizontalScrollView view, int scrollX, int scrollY);

        void onScrollStopped(int scrollX, int scrollY);
    }

    /** Whether scrolls are reported; callers turn it off around their own scrollTo. */
    public boolean reportScrolls = true;
    private OnScrollChangedListener listener;
    private int lastX = -1;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastX) {
                if (reportScrolls && listener != null) {
                    listener.onScrollStopped(getScrollX(), getScrollY());
                }
            } else {
                lastX = getScrollX();
                postDelayed(this, 100);
            }
        }
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (reportScrolls && listener != null) {
            listener.onScrollChanged(this, l, t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastX = getScrollX();
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, 100);
        }
        return super.onTouchEvent(ev);
    }
}
