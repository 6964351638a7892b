/*
 * Maps input to sin(2π × input), one full cycle: 0.25 gives 1, 0.5 gives 0.
 */
package app.animation;

import android.animation.TimeInterpolator;

public class SineInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin((float) (input * Math.PI * 2));
    }
}
