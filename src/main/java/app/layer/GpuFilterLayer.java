/*
 * Layer provider contract that pairs a FilterState with a GPUImageFilter, adds opacity and enabled
 * controls, and can test for and bind Lottie layers.
 */
package app.layer;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.FilterState;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public interface GpuFilterLayer extends LayerProvider {
    FilterState getFilterState();

    void setOpacity(float opacity);

    boolean isEnabled();

    GPUImageFilter getGpuFilter();

    boolean containsLayer(Layer layer);

    void bindLayer(Layer layer);
}
