/*
 * Creates three shared InterpolatorItem instances once, when the class is first initialized: a
 * linear one, plus accelerate and decelerate ones built with factor 2. Each item carries its
 * Android interpolator and a parameters map that records that factor.
 */
package anim.interp;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.persist.InterpolatorItem;

public class InterpolatorItems {
    public static InterpolatorItem linearItem;
    public static InterpolatorItem accelerateItem;
    public static InterpolatorItem decelerateItem;

    static {
        {
            linearItem = new InterpolatorItem();
            LinearInterpolator interp = new LinearInterpolator();
            linearItem.interpolator = interp;
        }

        {
            decelerateItem = new InterpolatorItem();
            decelerateItem.interpolator = new DecelerateInterpolator(2);
            // Keep this value equal to the constructor argument above.
            decelerateItem.parameters.put("factor", 2);
        }
        {
            accelerateItem = new InterpolatorItem();
            accelerateItem.interpolator = new AccelerateInterpolator(2);
            accelerateItem.parameters.put("factor", 2);
        }
    }
}
