/*
 * Both animations collect their parts for run, which plays them together for 200 ms and then calls
 * one end step. That step resets the translation and alpha it changed and then calls finish. Push
 * adds viewToShow if it has no parent and raises it above its siblings; pop removes viewToHide
 * from the container at the end. The returned set lets the caller end or cancel it early.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides ViewStack pages: a pushed page rises from the bottom of its container over the page it
 * covers; a popped page sinks out and leaves the container, revealing the page beneath. The
 * finish callback runs when the animation ends, also when it is ended early.
 */
public class ViewAnimator {
    public static final ViewAnimator INSTANCE = new ViewAnimator();
    private static final long DURATION_MS = 200;

    public AnimatorSet animatePush(ViewGroup container, View viewToShow, View viewToHide, Runnable finish) {
        if (viewToShow.getParent() == null) {
            container.addView(viewToShow);
        }
        viewToShow.setVisibility(View.VISIBLE);
        viewToShow.bringToFront();
        List<Animator> parts = new ArrayList<>();
        parts.add(ObjectAnimator.ofFloat(viewToShow, View.TRANSLATION_Y, height(container, viewToShow), 0f));
        if (viewToHide != null) {
            // The covered page fades out while the new one rises; its alpha goes back to 1 at the
            // end, so a later pop finds it opaque.
            parts.add(ObjectAnimator.ofFloat(viewToHide, View.ALPHA, 1f, 0f));
        }
        return run(parts, () -> {
            viewToShow.setTranslationY(0f);
            if (viewToHide != null) {
                viewToHide.setAlpha(1f);
            }
            finish.run();
        });
    }

    public AnimatorSet animatePop(ViewGroup container, View viewToHide, View viewToShow, Runnable finish) {
        List<Animator> parts = new ArrayList<>();
        if (viewToShow != null) {
            viewToShow.setVisibility(View.VISIBLE);
            // Alpha is set to 0 before the animation starts, so the revealed page does not appear
            // at full opacity first.
            viewToShow.setAlpha(0f);
            parts.add(ObjectAnimator.ofFloat(viewToShow, View.ALPHA, 0f, 1f));
        }
        if (viewToHide != null) {
            parts.add(ObjectAnimator.ofFloat(viewToHide, View.TRANSLATION_Y, 0f, height(container, viewToHide)));
        }
        return run(parts, () -> {
            if (viewToShow != null) {
                viewToShow.setAlpha(1f);
            }
            if (viewToHide != null) {
                viewToHide.setTranslationY(0f);
                // Translation is reset before removal, so the view is at rest if it is added
                // again.
                container.removeView(viewToHide);
            }
            finish.run();
        });
    }

    private static float height(ViewGroup container, View view) {
        // A view not laid out yet uses the container's height: height 0 in a 1920 px container
        // starts 1920 px down. The minimum of 1 keeps the offset positive when both are 0.
        int h = view.getHeight() > 0 ? view.getHeight() : container.getHeight();
        return Math.max(h, 1);
    }

    private static AnimatorSet run(List<Animator> parts, Runnable end) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(DURATION_MS);
        set.playTogether(parts);
        set.addListener(new AnimatorListenerAdapter() {
            // done guards the end step, so it runs at most once per set even if onAnimationEnd is
            // delivered again.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!done) {
                    done = true;
                    end.run();
                }
            }
        });
        set.start();
        return set;
    }
}
