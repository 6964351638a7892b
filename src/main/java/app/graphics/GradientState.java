/*
 * Holds gradient settings copied from a Lottie GradientColor, another state or a style-list entry.
 * It turns them back into an Android LinearGradient across the bounds or into a GradientColor.
 * createLinearGradient and gradientEnd share one geometry, so the start and end points match the
 * shader.
 */
package app.graphics;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.content.GradientColor;

/**
 * A linear gradient to paint with: its colours and stops, the rect it spans and its angle in
 * degrees (0 runs left to right, 90 top to bottom).
 */
public class GradientState {
    public int[] colors;
    public float[] positions;
    public float angle;
    /**
     * The rect is final and only filled by set, so getBounds hands out the live rect, and changing
     * it moves the gradient.
     */
    private final RectF bounds = new RectF();

    /** The colours and stops of the gradient colour; none when it is null. */
    public GradientState(@Nullable GradientColor gradientColor) {
        if (gradientColor != null) {
            // The arrays are cloned so that later edits to the source do not reach this state.
            colors = gradientColor.colors == null ? null : gradientColor.colors.clone();
            positions = gradientColor.positions == null ? null : gradientColor.positions.clone();
        }
    }

    public GradientState(GradientState other) {
        colors = other.colors == null ? null : other.colors.clone();
        positions = other.positions == null ? null : other.positions.clone();
        angle = other.angle;
        bounds.set(other.bounds);
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    public void setRectBounds(RectF rect) {
        bounds.set(rect);
    }

    /**
     * The gradient across the bounds at the angle, through their centre, long enough to cover
     * them; the local matrix, when given, is set on the shader.
     */
    public LinearGradient createLinearGradient(@Nullable Matrix localMatrix) {
        double rad = Math.toRadians(angle);
        float dx = (float) Math.cos(rad), dy = (float) Math.sin(rad);
        // half is half the rect's extent along the direction, so the far corners land exactly on
        // the ends. E.g. for bounds 0,0,200,100 at 45 degrees, dx=dy≈0.707 and half≈106.07, so the
        // line runs from (25,-25) to (175,125).
        float half = (Math.abs(dx) * bounds.width() + Math.abs(dy) * bounds.height()) / 2f;
        float cx = bounds.centerX(), cy = bounds.centerY();
        // Stops are used only when they pair one to one with the colours; otherwise null makes
        // LinearGradient space the colours evenly.
        float[] stops = positions != null && colors != null && positions.length == colors.length ? positions : null;
        // LinearGradient needs at least two colours, and CLAMP repeats the end colours beyond the
        // ends of the line.
        LinearGradient gradient = new LinearGradient(cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half,
                colors, stops, Shader.TileMode.CLAMP);
        if (localMatrix != null) {
            gradient.setLocalMatrix(localMatrix);
        }
        return gradient;
    }
    /** The drawable id that previews this gradient in a style list (0 when not from a list). */
    public int type;

    /** A style-list entry: its preview drawable and its colours (null means no gradient). */
    public GradientState(int type, int[] colors) {
        // Positions stay null, so toGradientColor spreads these colours evenly.
        this.type = type;
        this.colors = colors == null ? null : colors.clone();
    }

    /** The colours and stops as a gradient colour (stops spread evenly when none are set); null without colours. */
    public GradientColor toGradientColor() {
        if (colors == null) {
            return null;
        }
        float[] stops = positions;
        if (stops == null || stops.length != colors.length) {
            stops = new float[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // A lone colour gets stop 0, which also avoids 0/0; e.g. three colours give 0, 0.5
                // and 1.
                stops[i] = colors.length == 1 ? 0f : i / (float) (colors.length - 1);
            }
        }
        // Both arrays are cloned, so the returned GradientColor shares nothing with this state.
        return new GradientColor(stops.clone(), colors.clone());
    }

    /** Where the gradient starts within the bounds, on the line of createLinearGradient. */
    public android.graphics.PointF getStartPoint() {
        return gradientEnd(-1);
    }

    /** Where the gradient ends within the bounds, on the line of createLinearGradient. */
    public android.graphics.PointF getEndPoint() {
        return gradientEnd(1);
    }

    /**
     * Repeats the maths of createLinearGradient; sign -1 gives the start and +1 the end, so the
     * two must change together.
     */
    private android.graphics.PointF gradientEnd(int sign) {
        double rad = Math.toRadians(angle);
        float dx = (float) Math.cos(rad), dy = (float) Math.sin(rad);
        float half = (Math.abs(dx) * bounds.width() + Math.abs(dy) * bounds.height()) / 2f;
        return new android.graphics.PointF(bounds.centerX() + sign * dx * half, bounds.centerY() + sign * dy * half);
    }
}
