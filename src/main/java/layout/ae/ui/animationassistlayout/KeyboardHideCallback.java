package layout.ae.ui.animationassistlayout;

/**
 * Empty interface with no methods to implement.
 */
public interface KeyboardHideCallback {
}
