/*
 * Turns a RangeSelector's start, end and offset values into keyframe animations; LayerEntry
 * registers these on the layer and reads their current values for range queries.
 */
package app.layer;

import animation.keyframe.BaseKeyframeAnimation;

public class RangeAnimatables {

    public BaseKeyframeAnimation<Integer, Integer> startAnimatable;
    public BaseKeyframeAnimation<Integer, Integer> endAnimatable;
    public BaseKeyframeAnimation<Integer, Integer> offsetAnimatable;

    public RangeAnimatables(RangeSelector rangeSelector) {
        offsetAnimatable = rangeSelector.offsetValue.toAnimation();
        startAnimatable = rangeSelector.startValue.toAnimation();
        endAnimatable = rangeSelector.endValue.toAnimation();
    }

}
