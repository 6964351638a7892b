/*
 * Empty class; instances carry no state and declare no behaviour.
 */
package layout.ae.ui.animationassistlayout;

public class AssistState {
}
