/*
 * Wraps one Lottie Layer in a final reference, one node per layer.
 */
package node;

import com.airbnb.lottie.model.layer.Layer;

/**
 * A layer's place in the tree of layers: the node stands for the layer it was made for.
 */
public class LayerNode {
    public final Layer layer;

    public LayerNode(Layer layer) {
        this.layer = layer;
    }
}
