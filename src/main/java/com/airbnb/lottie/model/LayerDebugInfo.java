/*
 * Carries one redraw request into DrawState, whose constructor records redrawType against value; a
 * null value marks the bits for the whole layer.
 */
package com.airbnb.lottie.model;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.layer.Layer;

/**
 * One redraw request for a layer: which parts changed (a {@link LottieComposition.RedrawType}
 * bit set, -1 for everything) and the changed value, if one was named.
 */
public class LayerDebugInfo {
    public final int redrawType;
    public final Layer layer;
    public final Object value;

    public LayerDebugInfo(@LottieComposition.RedrawType int redrawType, Layer layer) {
        // With no value, the request applies to the whole layer.
        this(redrawType, layer, null);
    }

    public LayerDebugInfo(@LottieComposition.RedrawType int redrawType, Layer layer, Object value) {
        this.redrawType = redrawType;
        this.layer = layer;
        this.value = value;
    }
}
