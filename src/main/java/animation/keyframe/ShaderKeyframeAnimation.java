/*
 * Turns keyframed shader factories into Shader objects. For each value, the current keyframe's
 * start factory is called with the local matrix, scale, tile mode and linked animation held on
 * this instance. setLocalMatrix and setGradientParams must run before a value is read for those
 * settings to reach the factory.
 */
package animation.keyframe;

import android.graphics.Matrix;
import android.graphics.Shader;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import com.airbnb.lottie.model.layer.Layer;

public class ShaderKeyframeAnimation extends BaseKeyframeAnimation<ShaderKeyframeAnimation.ShaderFactory, Shader> {
    public Matrix localMatrix = new Matrix();
    public float scale = 1;
    public ShaderKeyframeAnimation linkedAnimation;
    public int tileMode;

    public interface ShaderFactory {
        Shader createShader(Keyframe<Shader> style,
                            Matrix localMatrix, float progress, float scale,
                            ShaderKeyframeAnimation linked, int tileMode);
    }

    public ShaderKeyframeAnimation(KeyframeAnimation<ShaderFactory, Shader> fillColor, Layer layer) {
        super(fillColor, layer);
    }

    @Override
    public float getInterpolatedProgress(float progress) {
        Keyframe<ShaderFactory> keyframe = getCurrentKeyframe(progress);
        float t = keyframe.getStartProgress();
        progress -= t;
        if (progress > 0.00001) {//>0
            //关键帧时间插值系数
            float delay = keyframe.getEndProgress() - t;
            if (delay > 0.00001) {
                return progress / delay;
            }
        }
        return 0;
    }

    @Override
    public Shader interpolateValue(Keyframe<ShaderFactory> keyframe, float keyframeProgress) {
        if (keyframe.getStartValue() != null) {
            return keyframe.getStartValue().createShader(null, localMatrix, keyframeProgress, scale, linkedAnimation, tileMode);
        }
        return null;
    }

    public void setLocalMatrix(Matrix matrix) {
        localMatrix.set(matrix);
    }

    public void setGradientParams(ShaderKeyframeAnimation animation, int tileMode, float scale) {
        this.scale = scale;
        this.tileMode = tileMode;
        this.linkedAnimation = animation;
    }
}
