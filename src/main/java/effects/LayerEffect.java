package effects;

/** An effect applied to a layer. */
public class LayerEffect {
}
