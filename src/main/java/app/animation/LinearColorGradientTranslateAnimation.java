/*
 * Slides a three-stop linear gradient sideways across the text. buildFrames builds a GradientState
 * with stops at 0, 0.5 and 1 and angle 270. Its colors are black-white-black, or the callback's
 * second, first and second colors. It creates one LinearGradient and a travel distance from the
 * bounds. The shader factory never creates a gradient; it only shifts the stored one's local
 * matrix by progress and returns it. updateListener recomputes the gradient and distance when the
 * content changes. onEnter unregisters the listener, and buildFrames registers it again once.
 */
package app.animation;

import android.graphics.LinearGradient;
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

public class LinearColorGradientTranslateAnimation extends BaseTextAnimation {
   /**
    * Created once per build or content change and returned by every shader call; the factory
    * reaches it through getGradient, so replacing this field changes what the next frame draws.
    */
   public LinearGradient gradient;
    public GradientState gradientState;
    /**
     * Negative twice the gradient width: a width of 100 gives -200.
     */
    public float travelDistance;

    public static LinearGradient getGradient(LinearColorGradientTranslateAnimation animation) {
        return animation.gradient;
    }

    /**
     * Returns the gradient it stores, so a call can be used as an expression.
     */
    public static LinearGradient setGradient(LinearColorGradientTranslateAnimation animation, LinearGradient gradient) {
        animation.gradient = gradient;
        return gradient;
    }

    @Override
    public String getName() {
        return eTextAnimations.LinearColorGradientTranslate.toString();
    }


    @Override
    public void onEnter() {
        super.onEnter();
        // Unregistered here so a torn-down animation stops rebuilding its gradient; buildFrames
        // adds it back.
        getTextCallback().removeContentChangeListener(updateListener);
    }

    @Override
    public void buildFrames() {
        getTextCallback().removeContentChangeListener(updateListener);
        getTextCallback().addContentChangeListener(updateListener);
        AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel());
        GradientState objState = new GradientState(getTextCallback().getGradientColor());
        gradientState = new GradientState(objState);
        gradientState.positions = new float[3];
        gradientState.positions[0] = 0;
        gradientState.positions[1] = 0.5f;
        gradientState.positions[2] = 1;
        // The angle stays fixed at 270; only the translation changes over time.
        gradientState.angle = 270;
        if (objState.colors == null) {
            gradientState.colors = new int[3];
            gradientState.colors[0] = 0xFF000000;
            gradientState.colors[1] = 0xFFFFFFFF;
            gradientState.colors[2] = 0xFF000000;
            Rect rect = getTextCallback().getGlyphBounds();
            gradientState.setBounds(rect);
        } else {
            gradientState.colors = new int[3];
            // The callback's first color takes the middle stop and its second color takes both
            // edges, so at least two colors are needed.
            gradientState.colors[0] = objState.colors[1];
            gradientState.colors[1] = objState.colors[0];
            gradientState.colors[2] = objState.colors[1];
            RectF rectF = objState.getBounds();
            if (rectF.width() == 0 || rectF.height() == 0) {
                Rect rect = getTextCallback().getGlyphBounds();
                gradientState.setBounds(rect);
            } else {
                gradientState.setRectBounds(composition.getMainLayer().getTransform().convertRect(rectF));
            }
        }
        travelDistance = -gradientState.getBounds().width() * 2;
        gradient = gradientState.createLinearGradient(null);
        // One matrix is made per build and reused by every shader call, in place of the
        // localMatrix that is passed in.
        final Matrix translateMatrix = new Matrix();
        properties.setAnimatedPath(0, new ShaderKeyframeAnimation.ShaderFactory() {
            @Override
            public Shader createShader(Keyframe<Shader> keyframe, Matrix localMatrix, float transformProgress, float scale, ShaderKeyframeAnimation linked, int tileMode) {
                localMatrix = translateMatrix;
                float progress = transformProgress;
                // With travel -200: progress 0 shifts by -100, 0.5 by 0 and 1 by +100, so the
                // bright band crosses from one width left to one width right.
                float transX = travelDistance * (0.5f - progress);
                localMatrix.setTranslate(transX, 0);
                getGradient(LinearColorGradientTranslateAnimation.this).setLocalMatrix(localMatrix);
                return getGradient(LinearColorGradientTranslateAnimation.this);
            }
        });
        LayerEntry entry = layer.addTextProperties(properties);
        frames.add(entry);
    }
    public ContentChangeListener updateListener = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            GradientState objState = new GradientState(getTextCallback().getGradientColor());
            gradientState = new GradientState(objState);
            gradientState.positions = new float[3];
            gradientState.positions[0] = 0;
            gradientState.positions[1] = 0.5f;
            gradientState.positions[2] = 1;
            gradientState.angle = 270;

            if (objState.colors == null) {
                gradientState.colors = new int[3];
                gradientState.colors[0] = 0xFF000000;
                gradientState.colors[1] = 0xFFFFFFFF;
                gradientState.colors[2] = 0xFF000000;
                Rect rect = getTextCallback().getGlyphBounds();
                gradientState.setBounds(rect);
            } else {
                gradientState.colors = new int[3];
                gradientState.colors[0] = objState.colors[1];
                gradientState.colors[1] = objState.colors[0];
                gradientState.colors[2] = objState.colors[1];
                RectF rectF = objState.getBounds();
                if (rectF.width() == 0 || rectF.height() == 0) {
                    Rect rect = getTextCallback().getGlyphBounds();
                    gradientState.setBounds(rect);
                } else {
                    gradientState.setRectBounds(composition.getMainLayer().getTransform().convertRect(rectF));
                }
            }

            // Both values are replaced before the next shader call reads them; travelDistance uses
            // the new bounds.
            gradient = gradientState.createLinearGradient(null);
            travelDistance = -gradientState.getBounds().width() * 2;
        }
    };
}
