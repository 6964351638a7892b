/*
 * Pairs a time interpolator with a map of named parameters, empty by default.
 */
package com.airbnb.lottie.persist;

import android.animation.TimeInterpolator;

import java.util.HashMap;
import java.util.Map;

public class InterpolatorItem {
    public TimeInterpolator interpolator;
    public Map<String, Object> parameters = new HashMap<>();
}
