package animator;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * A view animation made of property animators played together on one AnimatorSet.
 */
public abstract class BaseAnimator {
    private AnimatorSet animatorSet = new AnimatorSet();

    /** Puts this animation's animators for target into the set. */
    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorSet;
    }

    /** Plays the animation on target, in a new set: an earlier call's animators don't play again. */
    public void animate(View target) {
        animatorSet = new AnimatorSet();
        prepare(target);
        animatorSet.start();
    }
}
