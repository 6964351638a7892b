/*
 * Gives layers that carry drawable content an optional CubeLayer, which serves as the layer's
 * DepthListener. getDepthTransform builds the CubeLayer the first time it is asked for and sets
 * its depth from the current time. copyTo gives a clone its own copy, tied to the clone.
 * isAnimated also counts any animation the CubeLayer reports.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.RectF;

import app.cube.CubeLayer;

import com.airbnb.lottie.LottieComposition;

public abstract class ContentLayer extends Layer {
    public CubeLayer cubeLayer;

    @Override
    public void copyTo(Layer cloneLayer) {
        super.copyTo(cloneLayer);
        if (cubeLayer != null) {
            ContentLayer contentLayer = (ContentLayer) cloneLayer;
            // copyForLayer receives the clone, so the copy belongs to it; when this layer never
            // built a CubeLayer, the clone's field is left as its constructor set it.
            contentLayer.cubeLayer = cubeLayer.copyForLayer(cloneLayer);
        }
    }

    @Override
    public boolean isAnimated(boolean includingContent) {
        if (super.isAnimated(includingContent)) {
            return true;
        }
        if (cubeLayer != null) {
            return cubeLayer.hasAnyAnimation2();
        }
        return false;
    }

    @Override
    public DepthListener getDepthTransform() {
        if (cubeLayer == null) {
            // Created only on first request, and its depth is set to the current time before it is
            // returned.
            cubeLayer = new CubeLayer(this, composition.context);
            cubeLayer.setDepth(getCurrentTime());
        }
        return cubeLayer;
    }

    public ContentLayer(LottieComposition composition, LayerType layerType, RectF rect, boolean is3DLayer) {
        super(composition, layerType, rect, is3DLayer);
    }

    /** A layer with the given id covering the whole composition. */
    public ContentLayer(LottieComposition composition, LayerType layerType, long layerId, boolean is3DLayer) {
        // The frame spans the whole composition from the origin; a 1080 by 1920 composition gives
        // RectF(0, 0, 1080, 1920).
        this(composition, layerType, new RectF(0, 0, composition.getWidth(), composition.getHeight()), is3DLayer);
        // Runs after the delegated constructor, so this id replaces any id assigned during
        // construction.
        state.setId(layerId);
    }
}
