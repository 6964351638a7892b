/*
 * Passes the text layer model to BaseTextLayer unchanged and adds no fields or behaviour of its
 * own.
 */
package com.airbnb.lottie.model.layer;

/**
 * The layer that draws a text layer model, as the composition builds it; the drawing is done by
 * {@link BaseTextLayer}.
 */
public class TextLayer extends BaseTextLayer {
    public TextLayer(TextLayerModel layerModel) {
        super(layerModel);
    }
}
