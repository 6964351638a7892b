package layer;

/** Panel listing the layers of the edited GIF. */
public class LayerPanel {
}
