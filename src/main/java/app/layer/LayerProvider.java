/*
 * Contract exposing a synchronized marker list, start and end times, and rebinding to a layer.
 */
package app.layer;

import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.utils.SynchronizedList;

public interface LayerProvider {

    SynchronizedList<Marker> getMatches();

    LayerProvider withLayer(Layer layer);

    long getStartTime();

    long getEndTime();

    interface Marker {

    }

}
