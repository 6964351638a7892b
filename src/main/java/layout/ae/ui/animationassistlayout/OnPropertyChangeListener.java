package layout.ae.ui.animationassistlayout;

/** Listens to the property values edited in a properties layout (EditThreePropertiesLayout.setChangeListener). */
public interface OnPropertyChangeListener {
}
