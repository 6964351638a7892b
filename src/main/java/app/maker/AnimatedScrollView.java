/*
 * Scrolls a horizontal strip to an x offset or to the left edge of a child of its single row,
 * either at once or with a short animation. At most one animator runs, held in scrollAnimator, and
 * each new request, reset or child scroll cancels it first. A child scroll is deferred: the index
 * waits in pendingChildIndex until onLayout, when child positions are known.
 */
package app.maker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

/**
 * 可带动画滚动到指定位置或指定子项的HorizontalScrollView。
 */
public final class AnimatedScrollView extends HorizontalScrollView {
    public ValueAnimator scrollAnimator;
    public int pendingChildIndex = -1;

    public AnimatedScrollView(Context context) {
        super(context);
    }

    public final void animateScrollTo(final int targetX, final Runnable onEnd) {
        cancelAnimation();
        // Jumps without animating, and runs onEnd before returning, when already at the target,
        // detached, not yet measured, or when animators are switched off system-wide on API 26 and
        // later.
        if (getScrollX() == targetX || !isAttachedToWindow() || getWidth() == 0 || Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled()) {
            scrollTo(targetX, 0);
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofInt(getScrollX(), targetX);
        scrollAnimator = anim;
        anim.setDuration(240);
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.addUpdateListener(animator -> {
            scrollTo((Integer) animator.getAnimatedValue(), 0);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the animator that is still current may clear the field and run onEnd, so a
                // superseded animation never fires a stale callback.
                if (scrollAnimator == anim) {
                    scrollAnimator = null;
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }
        });
        anim.start();
    }

    public final void cancelAnimation() {
        pendingChildIndex = -1;
        final ValueAnimator anim = scrollAnimator;
        if (anim == null) {
            return;
        }
        // Listeners are removed before cancel so that the cancelled animator's end callback, and
        // with it onEnd, never runs.
        anim.removeAllListeners();
        anim.cancel();
        scrollAnimator = null;
    }

    public void resetScroll() {
        cancelAnimation();
        scrollTo(0, 0);
    }

    public void scrollToChildOnLayout(int childIndex) {
        cancelAnimation();
        pendingChildIndex = childIndex;
        requestLayout();
    }

    public void smoothScrollToStart(final Runnable onEnd) {
        animateScrollTo(0, onEnd);
    }

    @Override
    public void onDetachedFromWindow() {
        final ValueAnimator anim = scrollAnimator;
        if (anim != null) {
            // end() jumps to the final offset and fires the end listener, so a pending onEnd still
            // runs on detach.
            anim.end();
        }
        pendingChildIndex = -1;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A finger down during an animation finishes it at its target and claims the gesture for
        // this view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && scrollAnimator != null) {
            scrollAnimator.end();
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingChildIndex < 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }

        final ViewGroup row = (ViewGroup) getChildAt(0);
        final int childIndex = pendingChildIndex;
        pendingChildIndex = -1;
        if (childIndex < row.getChildCount()) {
            // Largest valid scroll offset: row width minus the width inside padding, floored at 0.
            // With a 1000 px row, a 400 px view and no padding, a child at 800 is clamped to 600;
            // an index past the last child is dropped.
            final int rightEdge = Math.max(0, row.getWidth() - getWidth() + getPaddingLeft() + getPaddingRight());
            final int target = Math.min(rightEdge, row.getChildAt(childIndex).getLeft());
            animateScrollTo(target, null);
        }
    }
}
