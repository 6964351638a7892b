/*
 * Holds only the nested entry type; the private constructor keeps ToolMenu itself from being
 * created.
 */
package tabs;

/**
 * The main screen's tool menu: its entries, each a title, an icon and an optional action (an entry
 * without an action is dispatched by its title).
 */
public final class ToolMenu {
    private ToolMenu() {
    }

    /** One entry of the tool menu. */
    public static class ToolMenuItem {
        public String title;
        public int iconRes;
        public Runnable action;
    }
}
