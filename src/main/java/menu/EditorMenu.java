/*
 * Keeps the one chosen tool menu item as its position in the icon list.
 */
package menu;

import java.util.ArrayList;
import java.util.List;

/** The editor's main tool menu. Its items are known by their icon resources; one is selected at a time. */
public class EditorMenu {
    private final List<Integer> icons = new ArrayList<>();
    private int selected = -1;

    /** Selects the item with the given icon; an icon the menu does not hold clears the selection. */
    public void selectByIcon(int icon) {
        // indexOf gives the position of the first equal icon, so if an icon appears twice, its
        // earlier entry is the one selected.
        selected = icons.indexOf(icon);
    }
}
