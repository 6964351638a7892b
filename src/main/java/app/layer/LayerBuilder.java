/*
 * Abstract base whose subclasses build content into a BaseTextLayer from a LottieComposition;
 * onEnter and onExit are optional no-op hooks.
 */
package app.layer;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.layer.BaseTextLayer;

public abstract class LayerBuilder {

    public abstract void build(LottieComposition composition, BaseTextLayer layer);

    public abstract String getName();

    public abstract int getLayerType();

    public void onExit() {
    }

    public void onEnter() {
    }
}
