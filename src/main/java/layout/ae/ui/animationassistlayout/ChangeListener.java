/*
 * Empty interface; both two-property layouts accept it in setChangeListener without using it.
 */
package layout.ae.ui.animationassistlayout;

public interface ChangeListener {
}
