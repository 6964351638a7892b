package options;

/** Options applied to a layer. */
public class LayerOptions {
}
