/*
 * Holds one Paint for a fill or a stroke and lays it over a group's path. The constructor sets the
 * paint style and, for stroke content, registers the opacity, width and dash lengths. Subclasses
 * add their colour values and supply applyShader and, if they need one, a fill rule. drawPath is
 * the single drawing route: it combines the opacities, sets the shader, alpha, width and dash
 * effect on the paint, then draws through a matrix. register is also used by the path drawables
 * and groups to hook their keyframes to the layer.
 */
package renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.StrokeContent;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

import animatable.AnimatableFloat;
import animatable.KeyframeAnimation;
import animation.keyframe.BaseKeyframeAnimation;

/**
 * A paint of a shape group: a fill, or a stroke (width, dashes, cap and join of its
 * {@link StrokeContent}), laid over the group's path with the values of the current frame.
 */
public abstract class RendererBase implements ContentDrawable {
    public final BaseLayer layer;
    public final Content content;
    /** The group whose path this paints; set when the group takes it. */
    public ShapeGroupDrawable group;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null means fully opaque. Fill subclasses set it after the base constructor has run.
     */
    public BaseKeyframeAnimation<Integer, Integer> opacity;
    public BaseKeyframeAnimation<Float, Float> width;
    /**
     * dashEffect reads these in pairs, as a dash length and then a gap length.
     */
    public final List<BaseKeyframeAnimation<Float, Float>> dashes = new ArrayList<>();

    protected RendererBase(BaseLayer layer, Content content) {
        this.layer = layer;
        this.content = content;
        if (content instanceof StrokeContent) {
            StrokeContent stroke = (StrokeContent) content;
            opacity = register(layer, stroke.getOpacity());
            width = register(layer, stroke.getWidth());
            for (AnimatableFloat value : stroke.getDashPatternValues()) {
                addAnimatable(value);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(stroke.getCapType().toPaintCap());
            paint.setStrokeJoin(stroke.getJoinType().toPaintJoin());
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * The keyframe animation of a value, moved on with the layer's progress and redrawing the layer
     * when it changes (null for no value).
     */
    public static <K, A> BaseKeyframeAnimation<K, A> register(BaseLayer layer, KeyframeAnimation<K, A> animatable) {
        if (animatable == null) {
            return null;
        }
        BaseKeyframeAnimation<K, A> animation = animatable.toAnimation();
        // A progress below zero starts the animation at 0.
        animation.setProgress(layer.getLayerProgress() < 0 ? 0 : layer.getLayerProgress());
        // The layer advances the animations added to it, and as a listener it redraws when a value
        // changes.
        layer.addAnimation(animation);
        animation.addUpdateListener(layer);
        return animation;
    }

    @Override
    public Content getContent() {
        return content;
    }

    public boolean isStroke() {
        return content instanceof StrokeContent;
    }

    /** Adds a dash length (dash, gap, dash, gap ...) of the stroke. */
    public void addAnimatable(AnimatableFloat value) {
        BaseKeyframeAnimation<Float, Float> animation = register(layer, value);
        if (animation != null) {
            dashes.add(animation);
        }
    }

    /** The paint's opacity now, 0..255. */
    public int getAlpha() {
        Integer value = opacity == null ? null : opacity.getCurrentValue();
        // Null gives full opacity, and values outside 0..255 are clamped.
        return value == null ? 255 : Math.max(0, Math.min(255, value));
    }

    /** The stroke's width now (0 for a fill). */
    public float getStrokeWidth() {
        Float value = width == null ? null : width.getCurrentValue();
        return value == null ? 0 : value;
    }

    /** Sets the paint's colour or shader for a path with the given bounds. */
    protected abstract void applyShader(RectF pathBounds);

    /** The fill rule of the path, or null to keep the path's own. */
    protected Path.FillType getFillType() {
        return null;
    }

    /** Draws the path with this paint, through the matrix, at the given share of opacity (0..255). */
    public void drawPath(Canvas canvas, Path path, Matrix matrix, int parentAlpha) {
        // The paint's opacity is scaled by the parent's: parent 128 and paint 200 give
        // round(100.4) = 100.
        int alpha = Math.round(parentAlpha / 255f * getAlpha());
        if (alpha <= 0 || path == null || path.isEmpty()) {
            return;
        }
        // The bounds come from the untransformed path, so the gradient fractions follow the
        // outline in its own space.
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        applyShader(bounds);
        paint.setAlpha(alpha);
        if (isStroke()) {
            float strokeWidth = getStrokeWidth();
            // A stroke of zero width draws nothing and is skipped.
            if (strokeWidth <= 0) {
                return;
            }
            paint.setStrokeWidth(strokeWidth);
            // The effect is set on every stroke draw, so a pattern with fewer than two lengths
            // sets null and clears any earlier effect.
            paint.setPathEffect(dashEffect());
        }
        Path drawn = path;
        Path.FillType fillType = getFillType();
        // The fill rule goes on a copy, so the group's path, which its other paints also draw,
        // keeps its own rule.
        if (fillType != null && fillType != path.getFillType()) {
            drawn = new Path(path);
            drawn.setFillType(fillType);
        }
        // Saving and restoring keeps the matrix from leaking into later drawing on the canvas.
        int save = canvas.save();
        if (matrix != null) {
            canvas.concat(matrix);
        }
        canvas.drawPath(drawn, paint);
        canvas.restoreToCount(save);
    }

    private DashPathEffect dashEffect() {
        // An odd count drops the last length: three lengths give one dash-gap pair, and one length
        // gives no pattern, so the line is solid.
        int count = dashes.size() - dashes.size() % 2;
        if (count < 2) {
            return null;
        }
        float[] intervals = new float[count];
        for (int i = 0; i < count; i++) {
            Float value = dashes.get(i).getCurrentValue();
            // a zero length would make the effect draw nothing
            intervals[i] = Math.max(0.01f, value == null ? 0 : value);
        }
        return new DashPathEffect(intervals, 0);
    }

    /** Paints the group's path into the bitmap, which covers the given part of the path's space. */
    public void draw(Canvas canvas, Bitmap bitmap, Rect rect) {
        if (group == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Moves the rect's top-left corner to the bitmap's origin: with rect left 50 and top 30,
        // the path point (50, 30) lands at (0, 0). It draws at full opacity and without the
        // group's transform.
        matrix.setTranslate(-rect.left, -rect.top);
        drawPath(canvas, group.getPath(), matrix, 255);
    }
}
