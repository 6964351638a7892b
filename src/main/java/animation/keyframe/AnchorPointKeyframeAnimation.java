/*
 * Interpolates an AnchorPoint keyframe by blending the anchor position and its adjust value
 * linearly on x, y and z with the same eased progress. A static keyframe yields a copy of its
 * start value.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnchorPoint;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;

/**
 * 描述:对起止锚点及其调整值做线性插值
 **/
public class AnchorPointKeyframeAnimation extends ValueKeyframeAnimation<AnchorPoint> {


    public AnchorPointKeyframeAnimation(
            KeyframeAnimation<AnchorPoint, ?> keyframeAnimation, Layer layer) {
        super(keyframeAnimation, layer);


    }


    @Override
    public AnchorPoint interpolateValue(Keyframe<AnchorPoint> keyframe,
                                        float keyframeProgress) {
        if (keyframe.getStartValue() == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        // A missing end value is filled with the start value and written back to the keyframe, so
        // every later blend of this keyframe holds at the start. A missing start value throws
        // instead.
        if (keyframe.getEndValue() == null) {
            keyframe.setEndValue(keyframe.getStartValue());
        }

        if (keyframe.isStatic()) {
            return new AnchorPoint(keyframe.getStartValue());
        }

        AnchorPoint startValue = keyframe.getStartValue();
        AnchorPoint endValue = keyframe.getEndValue();

        AnchorPoint animate = new AnchorPoint();
        // Each axis is start + (end - start) * progress; for example, anchor x going from 10 to 30
        // at progress 0.25 gives 10 + 20 * 0.25 = 15.
        animate.set(
                startValue.getAnchorPoint().x + (endValue.getAnchorPoint().x - startValue.getAnchorPoint().x) * keyframeProgress,
                startValue.getAnchorPoint().y + (endValue.getAnchorPoint().y - startValue.getAnchorPoint().y) * keyframeProgress,
                startValue.getAnchorPoint().z + (endValue.getAnchorPoint().z - startValue.getAnchorPoint().z) * keyframeProgress
        );
        animate.setAdjustValue(
                startValue.getAdjustValue().x + (endValue.getAdjustValue().x - startValue.getAdjustValue().x) * keyframeProgress,
                startValue.getAdjustValue().y + (endValue.getAdjustValue().y - startValue.getAdjustValue().y) * keyframeProgress,
                startValue.getAdjustValue().z + (endValue.getAdjustValue().z - startValue.getAdjustValue().z) * keyframeProgress
        );
        return animate;
    }


}
