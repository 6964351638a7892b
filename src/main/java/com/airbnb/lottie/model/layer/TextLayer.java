package com.airbnb.lottie.model.layer;

/**
 * The layer that draws a text layer model, as the composition builds it; the drawing is done by
 * {@link j_2}.
 */
public class TextLayer extends j_2 {
    public TextLayer(TextLayerModel layerModel) {
        super(layerModel);
    }
}
