/*
 * Slides a view down out of its own bounds, or up into them, over 300 ms with a
 * TranslateAnimation, then finishes through ThreadUtils. The hide variant sets the view GONE, the
 * remove variant detaches it from its parent, and the show variant only clears the animation. Each
 * method without "Then" delegates with a null follow-up Runnable. Each "Then" method returns at
 * once on a null view, and runs its optional Runnable after that finishing step.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.UiThread;

import com.elrirel.utils.ThreadUtils;

public class SlideAnimations {
    /**
     * hide
     */
    public static void slideOutAndHide(final View app) {
        slideOutAndHideThen(app, null);
    }

    /**
     * then run
     */
    public static void slideOutAndHideThen(final View app, final Runnable postrun) {
        if (app == null)
            return;

        // Y moves from 0 to 1.0 of the view's own height, so a 200 px tall view ends 200 px below
        // where it started; X stays put.
        Animation slideBottomOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        slideBottomOut.setDuration(300);
        slideBottomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                ThreadUtils.postOnUiThread(()->{
                    // The animation is cleared and the view hidden before postrun runs, so the
                    // callback sees the view already GONE.
                    app.setAnimation(null);
                    app.setVisibility(View.GONE);
                    if (postrun != null) {
                        postrun.run();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        app.startAnimation(slideBottomOut);
    }

    /**
     * hide and remove
     */
    @UiThread
    public static void slideOutAndRemove(final View app) {
        slideOutAndRemoveThen(app, null);
    }

    /**
     * then run
     */
    public static void slideOutAndRemoveThen(final View app, final Runnable postrun) {
        if (app == null)
            return;

        Animation slideBottomOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        slideBottomOut.setDuration(300);
        slideBottomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getParent() is cast straight to ViewGroup; a view that already has no
                        // parent is skipped, and postrun still runs afterwards.
                        ViewGroup v = (ViewGroup) (app.getParent());
                        if (v != null)
                            v.removeView(app);
                        if (postrun != null) {
                            postrun.run();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        app.startAnimation(slideBottomOut);
    }

    /**
     * show
     */
    public static void slideInFromBottom(final View app) {
        slideInFromBottomThen(app, null);
    }

    public static void slideInFromBottomThen(final View app, final Runnable postrun) {
        if (app == null)
            return;

        // This reverses the slide-out: Y starts one full own-height below (1.0) and ends at 0, the
        // view's laid-out place.
        Animation slideBottomOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideBottomOut.setDuration(300);
        // The view stays INVISIBLE until onAnimationStart makes it VISIBLE, so it does not appear
        // at its final place before the animation begins.
        app.setVisibility(View.INVISIBLE);
        slideBottomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                ThreadUtils.postOnUiThread(()->{
                    app.setAnimation(null);

                    if (postrun != null) {
                        postrun.run();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                app.setVisibility(View.VISIBLE);
            }
        });
        app.startAnimation(slideBottomOut);
    }
}
