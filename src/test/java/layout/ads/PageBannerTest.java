/*
 * Checks a page banner's ad slot lifecycle on a plain Activity and Application with a fixed 400 by
 * 700 dp screen. The banner is attached below an anchor view; once the window is visible and laid
 * out, updateVisibility asks for one slot through the callback the test records. The banner stays
 * gone until the slot is marked loaded, and closing the slot hides it again, runs its dismiss
 * hooks once, and stops any later load from showing it.
 */
package layout.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Ads: a page banner asks for one ad slot once the page can show it, stays hidden until the slot
// is loaded, and a closed slot (no ad, or dismissed) hides it again.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w400dp-h700dp")
public class PageBannerTest {

    @Test
    public void slotIsRequestedOnceAndOnlyALoadedSlotShows() {
        // A plain Activity keeps the app's own start-up and screens out of this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        // The anchor is the page's last visible view in its own container; the banner goes below.
        FrameLayout page = new FrameLayout(activity);
        View anchor = new View(activity);
        // The anchor fills its 100-pixel-high page.
        page.addView(anchor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        panel.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        List<PageBanner.AdSlot> requested = new ArrayList<>();
        // The condition always answers true, and each requested slot is recorded in the list.
        PageBanner banner = new PageBanner(anchor, () -> true, requested::add);
        // Attached before setContentView, so the banner is in the tree when the window first lays
        // out.
        banner.attachTo(panel);
        activity.setContentView(panel);
        // The host shows the window only when told the app is visible.
        panel.getViewRootImpl().dispatchAppVisibility(true);
        // Idling runs the layout and attach work the visible window posts.
        shadowOf(Looper.getMainLooper()).idle();

        banner.updateVisibility();
        // One update gives exactly one request.
        assertEquals(1, requested.size());
        PageBanner.AdSlot slot = requested.get(0);
        assertTrue(slot.isActive());
        // A requested but not yet loaded slot keeps the banner gone.
        assertEquals(View.GONE, banner.getVisibility());

        slot.markLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        List<String> dismissed = new ArrayList<>();
        // A hook registered while the slot is active is held until the slot closes.
        slot.runOnDismiss(() -> dismissed.add("view removed"));
        slot.close();
        // The second close changes nothing: the hook has run once, as the list shows.
        slot.close();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(slot.isActive());
        assertEquals(List.of("view removed"), dismissed);
        // A slot that is no longer active runs a dismiss hook at once and cannot show again.
        slot.runOnDismiss(() -> dismissed.add("late"));
        slot.markLoaded();
        assertEquals(View.GONE, banner.getVisibility());
        // The banner keeps its reference to the closed slot.
        assertNotNull(banner.ad);
        assertEquals(List.of("view removed", "late"), dismissed);
    }
}
