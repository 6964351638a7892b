/*
 * Empty interface in this package; it declares no methods.
 */
package layout.ae.ui.animationassistlayout;

public interface AssistCallback {
}
