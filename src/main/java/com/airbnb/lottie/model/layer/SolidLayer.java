/*
 * Draws a solid color or a linear gradient in a layer whose size is kept in SolidLayerState as
 * relative width and height. setLayerRect turns each new frame into those relative values, and the
 * pixel getters scale them back through the shape transform. getGradientForSize builds a
 * LinearGradient from the state's fractional start and end points and caches it for one pixel
 * size. The size setters drop that cache when a dimension changes.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.persist.LayerState;
import com.airbnb.lottie.persist.SolidLayerState;

import layout.ae.persist.IdGenerator;

public class SolidLayer extends ContentLayer {
    /**
     * Pixel height of the cached gradient; with cachedWidth, it decides when the gradient is
     * rebuilt.
     */
    public int cachedHeight;

    public int cachedWidth;

    public LinearGradient cachedGradient;

    public SolidLayer(LottieComposition composition, long startTime, Long endTime, int solidWidth, int solidHeight) {
        super(composition, LayerType.Solid, new RectF(0, 0, solidWidth, solidHeight), true);
        setLayerName("Solid");
        setTimeRange(startTime, endTime);
    }

    @Override
    public Layer clone() {
        // The stored relative size is truncated to int for the constructor's rectangle; copyTo
        // then restores the exact float values.
        SolidLayer solidLayer = new SolidLayer(composition, getStartFrame(), getEndFrame(), (int) getSolidState().solidWidth, (int) getSolidState().solidHeight);
        copyTo(solidLayer);
        return solidLayer;
    }

    public LinearGradient getGradientForSize(int width, int height) {
        // Rebuilt only when nothing is cached or the pixel size differs. For example, startPt (0,
        // 0.5) and endPt (1, 0.5) at 200x100 run from (0, 50) to (200, 50).
        if (cachedGradient == null || cachedWidth != width || cachedHeight != height) {
            PointF pointF = new PointF(getSolidState().startPt.x * width, getSolidState().startPt.y * height);
            PointF pointF2 = new PointF(getSolidState().endPt.x * width, getSolidState().endPt.y * height);
            cachedGradient = createGradient(pointF, pointF2);
            cachedWidth = width;
            cachedHeight = height;
        }
        return cachedGradient;
    }

    @Override
    public void copyTo(Layer cloneLayer) {
        super.copyTo(cloneLayer);
        SolidLayer solidLayer = (SolidLayer) cloneLayer;
        solidLayer.getSolidState().solidColor = getSolidState().solidColor;
        solidLayer.getSolidState().solidWidth = getSolidState().solidWidth;
        solidLayer.getSolidState().solidHeight = getSolidState().solidHeight;
        if (getSolidState().gradientColor != null) {
            // The GradientColor reference is shared, while the points are copied into new PointF
            // objects, so moving one layer's points leaves the other's alone.
            solidLayer.getSolidState().gradientColor = getSolidState().gradientColor;
            solidLayer.getSolidState().startPt = new PointF(getSolidState().startPt.x, getSolidState().startPt.y);
            solidLayer.getSolidState().endPt = new PointF(getSolidState().endPt.x, getSolidState().endPt.y);
        }
        // Marked modified so the copied values count as changed in the clone's state.
        solidLayer.getSolidState().setModified(true);
    }

    public GradientColor getGradientColor() {
        return getSolidState().gradientColor;
    }

    @Override
    public LayerState createLayerState() {
        return new SolidLayerState(IdGenerator.nextId());
    }

    public final LinearGradient createGradient(PointF startPointF, PointF endPointF) {
        // gradientColor must be set, since its colors and positions are read directly.
        int[] colors = getSolidState().gradientColor.getColors();
        float[] positions = getSolidState().gradientColor.getPositions();
        // CLAMP extends the end colors beyond the two points.
        return new LinearGradient(startPointF.x, startPointF.y, endPointF.x, endPointF.y, colors, positions, Shader.TileMode.CLAMP);
    }

    public int getSolidColor() {
        return getSolidState().solidColor;
    }

    @Override
    public void setLayerRect(RectF frame, boolean updateAnchor) {
        super.setLayerRect(frame, updateAnchor);
        // The frame size goes back into relative units; the setters ignore equal values, so an
        // identical frame leaves the cache and the modified flag untouched.
        float scaledWidth = getShapeTransform().toRelativeWidth(frame.width());
        float scaledHeight = getShapeTransform().toRelativeHeight(frame.height());
        setSolidWidth(scaledWidth);
        setSolidHeight(scaledHeight);
    }

    public int getSolidHeightPx() {
        // Converts the relative height back to pixels, truncating.
        return (int) getShapeTransform().scaleY(getSolidState().solidHeight);
    }

    public SolidLayerState getSolidState() {
        return (SolidLayerState) state;
    }

    public int getSolidWidthPx() {
        return (int) getShapeTransform().scaleX(getSolidState().solidWidth);
    }

    public void setSolidHeight(float height) {
        // Exact float comparison; any change marks the state modified and drops the cached
        // gradient.
        if (height != getSolidState().solidHeight) {
            getSolidState().solidHeight = height;
            getSolidState().setModified(true);
            cachedGradient = null;
        }
    }

    public void setSolidWidth(float width) {
        // Same rule as setSolidHeight, for the width.
        if (width != getSolidState().solidWidth) {
            getSolidState().solidWidth = width;
            getSolidState().setModified(true);
            cachedGradient = null;
        }
    }
}
