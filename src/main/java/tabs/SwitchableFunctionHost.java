/*
 * The single method receives the tapped entry itself, with its title, icon and action.
 */
package tabs;

/** The screen that runs a tool menu entry when it is tapped. */
public interface SwitchableFunctionHost {
    void switchToFunction(ToolMenu.ToolMenuItem itemData);
}
