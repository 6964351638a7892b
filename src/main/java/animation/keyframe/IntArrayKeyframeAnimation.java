/*
 * Interpolates int array keyframes element by element with MatrixPoints.lerpInt, returning a new
 * array on each call.
 */
package animation.keyframe;

import com.airbnb.lottie.model.layer.Layer;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import geometry.MatrixPoints;

public class IntArrayKeyframeAnimation extends ValueKeyframeAnimation<int[]> {


    public IntArrayKeyframeAnimation(KeyframeAnimation<int[],?> keyframeAnimation, Layer layer) {
        super(keyframeAnimation, layer,keyframeAnimation.getStartTime());
    }

    @Override
    public int[] interpolateValue(Keyframe<int[]> keyframe, float keyframeProgress) {
        if (keyframe.getStartValue() == null || keyframe.getEndValue() == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        int[] startArray = keyframe.getStartValue();
        int[] endArray = keyframe.getEndValue();
        // Start and end arrays must have equal length or IllegalStateException is thrown; an empty
        // pair returns a new empty array.
        if(startArray.length!=endArray.length){
            throw new IllegalStateException(String.format("float array start length:%d is not equal to end length:%d",startArray.length,endArray.length));
        }
        if(startArray.length==0){
            return new int[0];
        }
        //线性插值
        int[] result = new int[startArray.length];
        // Each index blends only its own start and end entries, so the result length always equals
        // the input length.
        for (int i = 0; i < startArray.length; i++) {
            result[i]=MatrixPoints.lerpInt(startArray[i],endArray[i], keyframeProgress);
        }

        return result;
    }
}
