/*
 * Plays four animators together on the target: alpha, both scales and vertical offset, each
 * passing through a middle keyframe.
 */
package animator;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks the view and fades it out while it rises a little and then drops out of its parent.
 */
public class ZoomOutDownAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // Moving by the parent's height minus the view's top puts the view's top at the parent's
        // bottom edge, for example 800 - 300 = 500; with no parent, the view's own height is used.
        float distance = parent != null ? parent.getHeight() - target.getTop() : target.getHeight();
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(target, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target, "translationY", 0, -60, distance));
    }
}
