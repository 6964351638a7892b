/*
 * Subclasses fill the shared AnimatorSet in prepare, and animate calls prepare before it starts
 * the set, so their animators are in the set when it starts.
 */
package animator;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * A view animation made of property animators played together on one AnimatorSet.
 */
public abstract class BaseAnimator {
    private final AnimatorSet animatorSet = new AnimatorSet();

    /** Puts this animation's animators for target into the set. */
    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorSet;
    }

    /** Plays the animation on target. */
    public void animate(View target) {
        prepare(target);
        animatorSet.start();
    }
}
