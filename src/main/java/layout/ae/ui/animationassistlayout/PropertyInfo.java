package layout.ae.ui.animationassistlayout;

/**
 * Empty class; EditTwoPropertiesLayout.setProperty accepts one but keeps only the layer.
 */
public class PropertyInfo {
}
