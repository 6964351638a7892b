/*
 * Opens an ActionMenu over two items in a bare Robolectric activity and checks that its slots show
 * the given labels, that the item flagged true draws red, and that unused slots are hidden.
 * Tapping an item closes the menu and runs its action; a second menu's cancel closes it without
 * running any, which the shared ran list records across both menus.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.elrirel.R;

// The "Me" page's account menu: the bottom action menu shows the items it is given and runs the
// tapped one after closing.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionMenuTest {

    @Test
    public void showsItemsAndRunsTheTappedOneAfterClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ran = new ArrayList<>();
        List<DialogActionItem> items = new ArrayList<>();
        // The third argument false keeps the normal text colour; true on "Delete" makes it red, as
        // the assertion below checks.
        items.add(new DialogActionItem("Switch account", () -> ran.add("switch"), false));
        items.add(new DialogActionItem("Delete", () -> ran.add("delete"), true));
        ActionMenu menu = new ActionMenu(activity, items);
        menu.show();

        TextView first = menu.findViewById(R.id.item0);
        TextView second = menu.findViewById(R.id.item1);
        assertEquals("Switch account", first.getText().toString());
        assertEquals(Color.RED, second.getCurrentTextColor());
        // Only as many slots as items are shown.
        assertEquals(View.GONE, menu.findViewById(R.id.item2).getVisibility());

        second.performClick();
        assertFalse(menu.isShowing());
        assertEquals(List.of("delete"), ran);

        // A new menu over the same items, because the first one has already been dismissed.
        ActionMenu again = new ActionMenu(activity, items);
        again.show();
        again.findViewById(R.id.cancel).performClick();
        assertFalse(again.isShowing());
        // Still one entry, the earlier "delete": cancel ran nothing.
        assertEquals(1, ran.size());
    }
}
