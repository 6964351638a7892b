/*
 * Builds a linear gradient shader for a text range from three animated values: gradient colors, a
 * start point and an end point. The two points are given as fractions of the range's bounds. Each
 * animatable is paired with a keyframe animation. createShader moves all three to the layer's
 * current time, maps the points into the text bounds and blends the colors with either another
 * text gradient or a solid color. The animatables are registered in the text properties' state
 * container under fixed keys, so create can find them again.
 */
package animatable;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.EditableTextLayerModel;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.BaseAnimatablesState;
import com.elrirel.utils.AppLog;

import java.lang.ref.WeakReference;

import app.keyframe.Keyframe;
import animation.keyframe.GradientColorKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;
import animation.keyframe.ShaderKeyframeAnimation;

/**
 * Animatable for TextGradient
 * */
public class AnimatableTextGradient implements ShaderKeyframeAnimation.ShaderFactory {
    /**
     * Source animatables for the colors and the two endpoints. Each has a matching animator below
     * built from it by toAnimation, and both sets must be replaced together, as copyFor does.
     */
    public AnimatableGradientColor colorAnimatable;
    public AnimatablePointValue startAnimatable;
    public AnimatablePointValue endAnimatable;

    /**
     * Held weakly so this factory does not keep the layer or text properties alive. createShader
     * returns null once either has been collected.
     */
    public final WeakReference<EditableTextLayerModel> layerRef;
    public WeakReference<AnimatableTextProperties> textStateRef;

    public GradientColorKeyframeAnimation colorAnimator;
    public PointFKeyframeAnimation startAnimator;
    public PointFKeyframeAnimation endAnimator;

    /**
     * Reused by createShader to hold the endpoints in layer coordinates after mapping, so each
     * call overwrites them.
     */
    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();

    /**
     * Leaves every animatable and animator null; copyFor fills them in before the object is used.
     */
    public AnimatableTextGradient(EditableTextLayerModel layer, AnimatableTextProperties textState) {
        textStateRef = new WeakReference<>(textState);
        layerRef = new WeakReference<>(layer);
    }

    /**
     * Builds animatables spanning durationFrames from plain values, then registers them in the
     * text state's container.
     */
    public AnimatableTextGradient(EditableTextLayerModel layer, AnimatableTextProperties textState, GradientColor gradientColor, PointF startPoint, PointF endPoint, long durationFrames) {
        this.colorAnimatable = new AnimatableGradientColor(layer, gradientColor, durationFrames);
        this.textStateRef = new WeakReference<>(textState);

        this.startAnimatable = new AnimatablePointValue(layer, startPoint, durationFrames);
        this.endAnimatable = new AnimatablePointValue(layer, endPoint, durationFrames);

        this.colorAnimator = (GradientColorKeyframeAnimation) this.colorAnimatable.toAnimation();
        this.startAnimator = (PointFKeyframeAnimation) this.startAnimatable.toAnimation();
        this.endAnimator = (PointFKeyframeAnimation) this.endAnimatable.toAnimation();

        registerStates(textState.state);

        layerRef = new WeakReference<>(layer);
    }

    /**
     * Wraps existing animatables and builds their animators but does not register them. create
     * passes animatables built from states already found in the text state's container.
     */
    public AnimatableTextGradient(EditableTextLayerModel layer, AnimatableTextProperties textState, AnimatableGradientColor colorAnimatable, AnimatablePointValue startAnimatable, AnimatablePointValue endAnimatable) {
        this.colorAnimatable = colorAnimatable;
        this.textStateRef = new WeakReference<>(textState);

        this.startAnimatable = startAnimatable;
        this.endAnimatable = endAnimatable;

        this.colorAnimator = (GradientColorKeyframeAnimation) this.colorAnimatable.toAnimation();
        this.startAnimator = (PointFKeyframeAnimation) this.startAnimatable.toAnimation();
        this.endAnimator = (PointFKeyframeAnimation) this.endAnimatable.toAnimation();

        layerRef = new WeakReference<>(layer);
    }

    /**
     * Returns null when the text state holds no gradient color state. Without that state no
     * gradient is built, even if endpoint states exist.
     */
    public static AnimatableTextGradient create(EditableTextLayerModel layer, AnimatableTextProperties textState) {
        BaseAnimatablesState animatablesState = textState.state;
        AnimatableState<GradientColor> colorState = animatablesState.findAnimatableState("textgradient_color");
        if (colorState != null) {
            AnimatableGradientColor colorAnimatable = new AnimatableGradientColor(layer, colorState);

            AnimatableState<PointF> startState = animatablesState.findAnimatableState("textgradient_start");
            AnimatablePointValue startAnimatable = null;
            if (startState != null) {
                startAnimatable = new AnimatablePointValue(layer, startState);
            } else {
                // A missing endpoint state is logged and replaced by a point at (0, 0), which is
                // not registered anywhere.
                AppLog.error("AnimatableTextGradient", "failed to find gradient text start state");
                startAnimatable = new AnimatablePointValue(layer, new PointF(0, 0));
            }

            AnimatableState<PointF> endState = animatablesState.findAnimatableState("textgradient_end");
            AnimatablePointValue endAnimatable = null;
            if (endState != null) {
                endAnimatable = new AnimatablePointValue(layer, endState);
            } else {
                AppLog.error("AnimatableTextGradient", "failed to find gradient text endpt state");
                endAnimatable = new AnimatablePointValue(layer, new PointF(0, 0));
            }

            return new AnimatableTextGradient(layer, textState, colorAnimatable, startAnimatable, endAnimatable);
        }
        return null;
    }

    /**
     * Returns null when the layer or text properties have been collected, or when the color
     * animator has no current value.
     */
    @Override
    public Shader createShader(Keyframe<Shader> keyframe, Matrix localMatrix, float keyframeProgress, float percent, ShaderKeyframeAnimation anim, int solidColor) {
        EditableTextLayerModel layer = layerRef.get();
        AnimatableTextProperties textState = textStateRef.get();
        if (layer == null || textState == null) {
            return null;
        }

        // All three animators are set to the layer's current time, so the points and colors come
        // from the same moment.
        float progress = layerRef.get().getCurrentTime();
        colorAnimator.setProgress(progress);
        startAnimator.setProgress(progress);
        endAnimator.setProgress(progress);
        PointF startPoint = startAnimator.getCurrentValue();
        PointF endPoint = endAnimator.getCurrentValue();
        Rect textBounds = layer.getRangeBounds(textState);
        // Endpoints are fractions of the range bounds. With bounds left 100, top 50, width 200,
        // height 40, a start value of (0.5, 0) becomes (200, 50), and an end value of (1, 1)
        // becomes (300, 90).
        this.startPoint.set(textBounds.left + textBounds.width() * startPoint.x, textBounds.top + textBounds.height() * startPoint.y);
        this.endPoint.set(textBounds.left + textBounds.width() * endPoint.x, textBounds.top + textBounds.height() * endPoint.y);
        GradientColor startColor = colorAnimator.getCurrentValue();
        if (startColor == null) {
            return null;
        }

        GradientColor endColor = null;
        if (anim != null) {
            // When the blend animation's first keyframe holds another text gradient, that
            // gradient's current colors are copied as the blend target. Those colors are read at
            // its own layer's time.
            Keyframe<Shader> shader1 = (Keyframe) anim.getKeyframesWrapper().getKeyframe(0);
            ShaderKeyframeAnimation.ShaderFactory shaderObj = (ShaderKeyframeAnimation.ShaderFactory) shader1.getStartValue();
            if (shaderObj instanceof AnimatableTextGradient) {
                AnimatableTextGradient gradient = (AnimatableTextGradient) shaderObj;
                GradientColor color = gradient.getColor();
                endColor = new GradientColor(color);

            }
        }

        // without another gradient to blend with, blend toward the solid color
        if (endColor == null) {
            // The solid fallback reuses startColor's positions and stop count, so the two
            // gradients line up stop by stop for the blend.
            int colorCount = startColor.getSize();
            int[] colors = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
                colors[i] = solidColor;
            }
            endColor = new GradientColor(startColor.getPositions(), colors);
        }

        // finalColor starts as a copy of startColor, and lerp writes into it the mix of endColor
        // and startColor at percent.
        GradientColor finalColor = new GradientColor(startColor);
        finalColor.lerp(endColor, startColor, percent);
        // CLAMP extends the first and last colors beyond the two endpoints.
        return new LinearGradient(this.startPoint.x, this.startPoint.y,
                this.endPoint.x, this.endPoint.y,
                finalColor.getColors(),
                finalColor.getPositions(), Shader.TileMode.CLAMP);
    }

    /**
     * register statewatcher for a state
     */
    public void registerStates(BaseAnimatablesState animatablesState) {
        // These are the keys create looks up, so a registered gradient can later be rebuilt from
        // the same state container.
        animatablesState.addAnimatableState("textgradient_color", colorAnimatable);
        animatablesState.addAnimatableState("textgradient_start", startAnimatable);
        animatablesState.addAnimatableState("textgradient_end", endAnimatable);
    }

    /**
     * copy text gradient from another layer
     */
    public AnimatableTextGradient copyFor(EditableTextLayerModel layer, AnimatableTextProperties textState) {
        // Each animatable is rebound to the new layer through withLayer, and new animators are
        // built from the copies. The copies are then registered in the target text state, so the
        // result shares no animator with this object.
        AnimatableTextGradient shaderFactory = new AnimatableTextGradient(layer, textState);
        shaderFactory.colorAnimatable = (AnimatableGradientColor) this.colorAnimatable.withLayer(layer);
        shaderFactory.startAnimatable = (AnimatablePointValue) this.startAnimatable.withLayer(layer);
        shaderFactory.endAnimatable = (AnimatablePointValue) this.endAnimatable.withLayer(layer);

        shaderFactory.colorAnimator = (GradientColorKeyframeAnimation) shaderFactory.colorAnimatable.toAnimation();
        shaderFactory.startAnimator = (PointFKeyframeAnimation) shaderFactory.startAnimatable.toAnimation();
        shaderFactory.endAnimator = (PointFKeyframeAnimation) shaderFactory.endAnimatable.toAnimation();

        shaderFactory.registerStates(textState.state);
        return shaderFactory;
    }

    /**
     * Moves the color animator to the layer's current time before reading it. This moves the same
     * animator that createShader uses.
     */
    public GradientColor getColor() {
        EditableTextLayerModel layer = layerRef.get();
        colorAnimator.setProgress(layer.getCurrentTime());
        return colorAnimator.getCurrentValue();
    }

    /**
     * Returns a new PointF so callers cannot alter the animator's current value. The point is
     * still in fractions of the bounds, not layer coordinates.
     */
    public PointF getEndPoint() {
        endAnimator.setProgress(layerRef.get().getCurrentTime());
        PointF endPoint = new PointF();
        endPoint.set(endAnimator.getCurrentValue());
        return endPoint;
    }

    public PointF getStartPoint() {
        startAnimator.setProgress(layerRef.get().getCurrentTime());
        PointF startPoint = new PointF();
        startPoint.set(startAnimator.getCurrentValue());
        return startPoint;
    }

    public boolean isAnimating() {
        return !startAnimatable.isEmpty() || !endAnimatable.isEmpty() || !colorAnimatable.isEmpty();
    }

    /**
     * unregister state watch for all animatable
     */
    public void unregisterStates(BaseAnimatablesState animatablesState) {
        // Must be given the same animatables that registerStates added, so call it before
        // replacing any of them.
        animatablesState.removeAnimatableState("textgradient_color", colorAnimatable);
        animatablesState.removeAnimatableState("textgradient_start", startAnimatable);
        animatablesState.removeAnimatableState("textgradient_end", endAnimatable);
    }
}
