/*
 * Layer provider contract that also exposes a FilterState for the provider.
 */
package app.layer;

import com.airbnb.lottie.persist.FilterState;

public interface FilterProvider extends LayerProvider {
    FilterState getFilterState();
}
