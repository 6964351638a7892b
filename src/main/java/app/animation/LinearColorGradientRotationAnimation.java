/*
 * Rotates a linear gradient fill across the text as the animation runs. buildFrames reads the
 * callback's gradient color into a GradientState. It falls back to white and black colors, and to
 * glyph bounds when the stored bounds are missing or empty. It then registers a shader factory
 * that turns progress into an angle and creates a new gradient on every call. updateListener
 * rebuilds the state when the text content changes. Because the factory reads the gradientState
 * field on each call, the next frame uses the new state without rebuilding the frames.
 */
package app.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.airbnb.lottie.ContentChangeListener;

import animatable.AnimatableTextProperties;
import animation.keyframe.ShaderKeyframeAnimation;
import app.graphics.GradientState;
import app.keyframe.Keyframe;
import app.layer.LayerEntry;
import layout.maker.workitems.eTextAnimations;

public class LinearColorGradientRotationAnimation extends BaseTextAnimation {

   /**
    * Shared by buildFrames, the shader factory and updateListener; the listener replaces the
    * object, so nothing should hold an older reference to it.
    */
   public GradientState gradientState;

    @Override
    public String getName() {
        return eTextAnimations.LinearColorGradientRotation.toString();
    }

    @Override
    public void buildFrames() {
        AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel());
        GradientState objState = new GradientState(getTextCallback().getGradientColor());
        // Removing before adding keeps a single registration when buildFrames runs again from
        // onExit.
        getTextCallback().removeContentChangeListener(updateListener);
        getTextCallback().addContentChangeListener(updateListener);

        this.gradientState = objState;
        // With no colors, a white-to-black pair is used and the bounds come from the text layer's
        // getGlyphBounds() rectangle.
        if (objState.colors == null) {
            objState.colors = new int[2];
            objState.colors[0] = 0xFFFFFFFF;
            objState.colors[1] = 0xFF000000;
            Rect rect = getTextCallback().getGlyphBounds();
            gradientState.setBounds(rect);
        } else {
            RectF rectF = objState.getBounds();
            // Empty stored bounds fall back to the text layer's getGlyphBounds() rectangle, since a zero-width
            // or zero-height gradient has no direction to rotate.
            if (rectF.width() == 0 || rectF.height() == 0) {
                Rect rect = getTextCallback().getGlyphBounds();
                gradientState.setBounds(rect);
            } else {
                // Non-empty stored bounds are mapped through the main layer's transform before
                // use.
                gradientState.setRectBounds(this.composition.getMainLayer().getTransform().convertRect(rectF));
            }
        }
        properties.setAnimatedPath(0, new ShaderKeyframeAnimation.ShaderFactory() {
            @Override
            public Shader createShader(Keyframe<Shader> keyframe, Matrix localMatrix, float transformProgress, float scale, ShaderKeyframeAnimation linked, int tileMode) {
                float progress = transformProgress;
                // A progress of 0.25 gives 90 degrees and 1 gives a full 360.
                gradientState.angle = progress * 360;
                return gradientState.createLinearGradient(null);
            }
        });
        LayerEntry entry = layer.addTextProperties(properties);
        frames.add(entry);
    }

    /**
     * Applies the same fallback colors and bounds rules as buildFrames, but to a new GradientState
     * built from the fresh callback state, and swaps it into the field. The registered properties
     * are left as they are.
     */
    public ContentChangeListener updateListener = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            GradientState objState = new GradientState(getTextCallback().getGradientColor());
            gradientState = new GradientState(objState);
            if (objState.colors == null) {
                gradientState.colors = new int[2];
                gradientState.colors[0] = 0xFFFFFFFF;
                gradientState.colors[1] = 0xFF000000;
                Rect rect = getTextCallback().getGlyphBounds();
                gradientState.setBounds(rect);
            } else {
                RectF rectF = objState.getBounds();
                if (rectF.width() == 0 || rectF.height() == 0) {
                    Rect rect = getTextCallback().getGlyphBounds();
                    gradientState.setBounds(rect);
                } else {
                    gradientState.setRectBounds(composition.getMainLayer().getTransform().convertRect(rectF));
                }
            }
        }
    };
}
