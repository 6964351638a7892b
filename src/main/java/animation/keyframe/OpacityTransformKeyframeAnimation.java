/*
 * Extends the layer transform with an opacity animation and optional start and end opacity
 * animations. Each forwarding method first delegates to the base transform. It then makes the same
 * call on opacity and on whichever of the start and end animations exist. As a result, all of them
 * share one progress value and one set of listeners.
 */
package animation.keyframe;

import androidx.annotation.Nullable;

import animatable.TransformProperties;
import app.keyframe.ValueWrapper;
import com.airbnb.lottie.model.layer.BaseLayer;

public class OpacityTransformKeyframeAnimation extends TransformKeyframeAnimation {
    /**
     * Not final, unlike the start and end opacity fields, so it can be replaced after
     * construction; getOpacity returns whatever is stored here.
     */
    public BaseKeyframeAnimation<Float, Float> opacity;
    @Nullable
    public final BaseKeyframeAnimation<?, Float> startOpacity;
    @Nullable
    public final BaseKeyframeAnimation<?, Float> endOpacity;

    public OpacityTransformKeyframeAnimation(TransformProperties transform) {
        super(transform);
        // Opacity is dereferenced without a null check, so the transform properties must carry an
        // opacity value; start and end opacity are optional and stay null when absent.
        opacity = transform.getOpacity().toAnimation();
        if (transform.getStartOpacity() != null) {
            startOpacity = transform.getStartOpacity().toAnimation();
        } else {
            startOpacity = null;
        }
        if (transform.getEndOpacity() != null) {
            endOpacity = transform.getEndOpacity().toAnimation();
        } else {
            endOpacity = null;
        }
    }

    @Override
    public void addAnimationsToLayer(BaseLayer layer) {
        super.addAnimationsToLayer(layer);
        layer.addAnimation(opacity);
        if (startOpacity != null) {
            layer.addAnimation(startOpacity);
        }
        if (endOpacity != null) {
            layer.addAnimation(endOpacity);
        }
    }

    @Override
    public void addListener(BaseKeyframeAnimation.UpdateListener listener) {
        super.addListener(listener);
        opacity.addUpdateListener(listener);
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }
    }

    public BaseKeyframeAnimation<?, Float> getOpacity() {
        return opacity;
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        opacity.setProgress(progress);
        if (startOpacity != null) {
            startOpacity.setProgress(progress);
        }
        if (endOpacity != null) {
            endOpacity.setProgress(progress);
        }
    }

    public <T> boolean addValueCallback(T property, @Nullable ValueWrapper<T> callback) {
        return true;
    }
}
