/*
 * Stores a ShaderFactory as the keyframed value while Shader is the output type, so toAnimation's
 * ShaderKeyframeAnimation produces shaders from the stored factories. There is no default value:
 * each instance starts from saved state, a factory at a start frame, or another instance, and
 * withLayer copies it for a new layer.
 */
package animatable;

import android.graphics.Shader;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ShaderKeyframeAnimation;

/**
 * The fill of a text range (a gradient or a texture, as a shader factory), keyframed over the
 * layer's time.
 */
public class AnimatableTextPath extends BaseAnimatableValue<ShaderKeyframeAnimation.ShaderFactory, Shader> {
    public AnimatableTextPath(Layer layer, AnimatableState<ShaderKeyframeAnimation.ShaderFactory> state) {
        super(layer, state);
    }

    public AnimatableTextPath(Layer layer, ShaderKeyframeAnimation.ShaderFactory shaderFactory, long startFrame) {
        super(layer, shaderFactory, startFrame);
    }

    public AnimatableTextPath(AnimatableTextPath other, Layer layer) {
        super(other, layer);
    }

    /** The shader factory in effect now. */
    public ShaderKeyframeAnimation.ShaderFactory getShaderFactory() {
        // Returns the stored factory itself, not a Shader built from it.
        return getCurrentValue();
    }

    public KeyframeAnimation<ShaderKeyframeAnimation.ShaderFactory, Shader> withLayer(Layer layer) {
        return new AnimatableTextPath(this, layer);
    }

    @Override
    public BaseKeyframeAnimation<ShaderKeyframeAnimation.ShaderFactory, Shader> toAnimation() {
        return new ShaderKeyframeAnimation(this, layer);
    }
}
