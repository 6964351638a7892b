/*
 * Builds a tree of drawables from a shape group's contents and draws it. The constructor hooks the
 * group's transform and opacity to the layer and creates one child per content, and fills and
 * strokes get a link back to the group. getPath joins the outlines of the path children, and of
 * nested groups through their own transforms, into one reused Path, which every paint child then
 * draws. draw walks the children from last to first, multiplying matrices and opacities down the
 * tree. drawInto and getBounds fit the result to a bitmap.
 */
package renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.TransformKeyframeAnimation;

/**
 * Draws a shape group: the outlines of its path contents joined into one path, painted by its fills
 * and strokes, then its nested groups, all through the group's keyframed transform and opacity
 * (percent).
 */
public class ShapeGroupDrawable implements ContentDrawable, Invalidatable {
    public final BaseLayer layer;
    public final ShapeGroup shapeGroup;
    public final List<ContentDrawable> children = new ArrayList<>();
    public final TransformKeyframeAnimation transform;
    public final BaseKeyframeAnimation<Float, Float> opacity;
    public final Path path = new Path();

    public ShapeGroupDrawable(BaseLayer layer, ShapeGroup shapeGroup) {
        this.layer = layer;
        this.shapeGroup = shapeGroup;
        // Without modifiers the group has an identity transform and full opacity.
        if (shapeGroup.modifiers != null) {
            transform = shapeGroup.modifiers.createAnimation();
            // The transform's keyframes are added to the layer so that they follow its progress.
            transform.addAnimationsToLayer(layer);
            opacity = RendererBase.register(layer, shapeGroup.modifiers.getOpacity());
        } else {
            transform = null;
            opacity = null;
        }
        for (Content content : shapeGroup.getContents()) {
            addChild(content);
        }
    }

    @Override
    public Content getContent() {
        return shapeGroup;
    }

    public ShapeGroup getShapeGroup() {
        return shapeGroup;
    }

    /** The group's live state: its transform and drawables. */
    public ShapeGroupDrawable getState() {
        return this;
    }

    /** Adds the drawable of a content added to the group (contents that draw nothing are skipped). */
    public void addChild(Content content) {
        // Each content creates its own drawable. A content that draws nothing gives null and is
        // left out.
        ContentDrawable drawable = content.createRenderer(layer);
        if (drawable == null) {
            return;
        }
        if (drawable instanceof RendererBase) {
            ((RendererBase) drawable).group = this;
        }
        children.add(drawable);
    }

    /** The drawable of the content with the id, in this group or a nested one (null for none). */
    public ContentDrawable findChild(long id) {
        // The search is depth first: a child's own id is checked before its nested contents, and
        // the first match wins.
        for (ContentDrawable child : children) {
            if (child.getContent().getId() == id) {
                return child;
            }
            if (child instanceof ShapeGroupDrawable) {
                ContentDrawable found = ((ShapeGroupDrawable) child).findChild(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void invalidate() {
        // Path drawables drop their cached outlines and nested groups pass the call down. Paints
        // hold no cache and are skipped.
        for (ContentDrawable child : children) {
            if (child instanceof Invalidatable) {
                ((Invalidatable) child).invalidate();
            }
        }
    }

    /** The fills and strokes of the group. */
    public List<ContentDrawable> getDrawables() {
        // Returns a new list on each call, holding only the fills and strokes of this level, not
        // those of nested groups.
        List<ContentDrawable> drawables = new ArrayList<>();
        for (ContentDrawable child : children) {
            if (child instanceof RendererBase) {
                drawables.add(child);
            }
        }
        return drawables;
    }

    /** The group's transform now (identity without one). */
    public Matrix getMatrix() {
        if (transform == null) {
            return new Matrix();
        }
        return new Matrix(transform.getMatrix(layer.layerModel.getTransform(), layer.layerModel.getTransform()));
    }

    /** The group's opacity now, 0..255. */
    public int getOpacity() {
        Float value = opacity == null ? null : opacity.getCurrentValue();
        // The opacity is a percentage: 50 becomes round(127.5) = 128, and null means 255.
        return value == null ? 255 : Math.max(0, Math.min(255, Math.round(value * 255f / 100f)));
    }

    /** The joined outline of the path contents and nested groups, in the group's own space. */
    public Path getPath() {
        // The same Path object is reset and refilled on every call, so a caller that keeps it
        // across calls, or transforms it, must copy it first.
        path.reset();
        for (ContentDrawable child : children) {
            if (child instanceof PathShapeDrawable) {
                path.addPath(((PathShapeDrawable) child).getPath());
            } else if (child instanceof ShapeGroupDrawable) {
                ShapeGroupDrawable nested = (ShapeGroupDrawable) child;
                // Nested outlines go through the nested group's matrix so that they land in this
                // group's space.
                path.addPath(nested.getPath(), nested.getMatrix());
            }
        }
        return path;
    }

    /** The outline (rebuilt first when forced), with the group's transform written into the 4x4 matrix. */
    public Path getPath(Matrix4 matrix4, boolean forceUpdate) {
        // Forcing drops the cached child outlines before the matrix is read and the path is
        // rebuilt.
        if (forceUpdate) {
            invalidate();
        }
        float[] v = new float[9];
        getMatrix().getValues(v);
        // the 2D affine matrix placed in the x/y rows and columns of a 4x4 (column-major) matrix
        float[] m = matrix4.val;
        // Only the x/y scale, skew and translation entries are written. The z row and column and
        // the last row keep whatever the caller put there.
        m[Matrix4.M00] = v[Matrix.MSCALE_X];
        m[Matrix4.M01] = v[Matrix.MSKEW_X];
        m[Matrix4.M03] = v[Matrix.MTRANS_X];
        m[Matrix4.M10] = v[Matrix.MSKEW_Y];
        m[Matrix4.M11] = v[Matrix.MSCALE_Y];
        m[Matrix4.M13] = v[Matrix.MTRANS_Y];
        return getPath();
    }

    private boolean hasStroke() {
        for (ContentDrawable child : children) {
            if (child instanceof RendererBase && ((RendererBase) child).isStroke()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the group is only filled (no stroke), so its outline is used as it is. */
    public boolean needsCopy() {
        return !hasStroke();
    }

    /**
     * True when at least one paint is a fill, whatever strokes sit beside it.
     */
    public boolean isFilled() {
        for (ContentDrawable child : children) {
            if (child instanceof RendererBase && !((RendererBase) child).isStroke()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the group is filled and fully opaque. */
    public boolean isSolid() {
        return isFilled() && !isTransparent();
    }

    /** Whether the group or one of its paints is see-through. */
    public boolean isTransparent() {
        // A group opacity below full, or any fill or stroke below full, makes the group
        // transparent.
        if (getOpacity() < 255) {
            return true;
        }
        for (ContentDrawable child : children) {
            if (child instanceof RendererBase && ((RendererBase) child).getAlpha() < 255) {
                return true;
            }
        }
        return false;
    }

    /** Paints the outline in the group's own space (its transform left out), through the matrix. */
    public void drawShape(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        // Every paint draws at full opacity. Nested groups are not drawn on their own; only their
        // outlines are part of the joined path.
        Path outline = getPath();
        // Children run from last to first, so the first content ends up on top.
        for (int i = children.size() - 1; i >= 0; i--) {
            ContentDrawable child = children.get(i);
            if (child instanceof RendererBase) {
                ((RendererBase) child).drawPath(canvas, outline, matrix, 255);
            }
        }
    }

    /** Draws the group through its transform and the parent's matrix, at the parent's opacity. */
    public void draw(Canvas canvas, Bitmap bitmap, Matrix parentMatrix, int parentAlpha) {
        Matrix matrix = new Matrix(parentMatrix);
        matrix.preConcat(getMatrix());
        // Opacities multiply: parent 128 and a group at 50 percent (128) give round(64.3) = 64.
        int alpha = Math.round(parentAlpha * getOpacity() / 255f);
        if (alpha <= 0) {
            return;
        }
        Path outline = getPath();
        for (int i = children.size() - 1; i >= 0; i--) {
            ContentDrawable child = children.get(i);
            // Paints cover the joined outline, nested outlines included, and nested groups then
            // draw themselves with their own paints at the combined opacity.
            if (child instanceof RendererBase) {
                ((RendererBase) child).drawPath(canvas, outline, matrix, alpha);
            } else if (child instanceof ShapeGroupDrawable) {
                ((ShapeGroupDrawable) child).draw(canvas, bitmap, matrix, alpha);
            }
        }
    }

    /** Draws the whole group scaled to fit the bitmap. */
    public void drawInto(Canvas canvas, Bitmap bitmap) {
        RectF bounds = new RectF();
        getBounds(bounds, new Matrix());
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bounds.left, -bounds.top);
        // A uniform scale fits both sides: bounds of 200 by 100 drawn into a 100 by 100 bitmap
        // give min(0.5, 1) = 0.5, with the drawing pinned to the top-left. The earlier check keeps
        // a zero-sized outline from reaching this division.
        float scale = Math.min(bitmap.getWidth() / bounds.width(), bitmap.getHeight() / bounds.height());
        matrix.postScale(scale, scale);
        draw(canvas, bitmap, matrix, 255);
    }

    /** The bounds of the drawn group (strokes included) through its transform and the matrix. */
    public void getBounds(RectF out, Matrix matrix) {
        // The path is copied because getPath returns the shared path, which the transform would
        // otherwise change.
        Path outline = new Path(getPath());
        Matrix m = new Matrix(matrix);
        m.preConcat(getMatrix());
        outline.transform(m);
        outline.computeBounds(out, true);
        float maxStroke = 0;
        for (ContentDrawable child : children) {
            if (child instanceof RendererBase) {
                maxStroke = Math.max(maxStroke, ((RendererBase) child).getStrokeWidth());
            }
        }
        // The bounds grow by half the widest stroke, since a stroke reaches half its width past
        // either side of the outline: a width of 10 adds 5 on each side.
        out.inset(-maxStroke / 2, -maxStroke / 2);
    }
}
