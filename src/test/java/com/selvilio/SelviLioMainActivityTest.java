/*
 * Covers the start of the app as the launcher runs it: the launch intent goes to the main
 * activity, a first start finishes it in favour of the welcome screen, the welcome screen hands
 * back to the main screen, and the privacy terms and tool menu follow there. A second test puts
 * the welcome screen in the background while its splash waits and checks that the main screen
 * opens once, only after the user returns. Activities are driven by Robolectric's
 * ActivityController and the main looper is idled by hand, so every step after a tap or a
 * lifecycle change waits for an explicit idle.
 */
package com.selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.lorrelin.MySetting;
import receive.VipRepository;
import tabs.ToolMenu;
import welcome.WelcomeState;

/** The start: the Application, the launcher's main screen, the welcome screen on a first start and back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class SelviLioMainActivityTest {

    // The welcome flag is static state that other tests set to true; resetting it before each test
    // makes every test here a first start.
    @Before
    public void firstStart() {
        WelcomeState.setShown(false);
    }

    @Test
    public void firstStartGoesThroughWelcomeToMainScreenWithItsMenu() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SnapyGifySnapApplication);
        // The launch intent is resolved from the manifest, so this checks which activity the
        // launcher starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SelviLioMainActivity.class.getName(), launch.getComponent().getClassName());

        SelviLioMainActivity first = Robolectric.buildActivity(SelviLioMainActivity.class, launch).setup().get();
        // On a first start the main activity finishes itself and starts only the welcome screen.
        assertTrue(first.isFinishing());
        Intent toWelcome = shadowOf(first).getNextStartedActivity();
        assertEquals(SelviLioWelcomeActivity.class.getName(), toWelcome.getComponent().getClassName());

        SelviLioWelcomeActivity welcome = Robolectric.buildActivity(SelviLioWelcomeActivity.class, toWelcome).setup().get();
        assertTrue(welcome.isFinishing());
        Intent back = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SelviLioMainActivity.class.getName(), back.getComponent().getClassName());

        // Built from the welcome screen's own intent, the main screen now stays open.
        SelviLioMainActivity main = Robolectric.buildActivity(SelviLioMainActivity.class, back).setup().get();
        assertFalse(main.isFinishing());
        // The first start asks for the privacy terms; accepting keeps the answer.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        // The dialog's OK button both accepts and stores the answer, which the settings then
        // report.
        privacy.findViewById(R.id.ok).performClick();
        assertTrue(MySetting.getInstance().isPrivacyAccepted());
        // Idling lets the menu built after the dialog closes be read.
        ShadowLooper.idleMainLooper();

        List<String> titles = new ArrayList<>();
        // Titles are read from the menu model, not from the views, so hidden pages count too.
        for (ToolMenu.ToolMenuItem item : main.getMenuItems()) {
            titles.add(item.title);
        }
        assertEquals(main.getString(R.string.tools_quick_start), titles.get(0));
        assertEquals(main.getString(R.string.menu_item_at_me), titles.get(titles.size() - 1));
        // Without a Chinese UI the hidden-image entry is left out: 12 entries, two pages of six.
        assertFalse(titles.contains(main.getString(R.string.tools_hidden_image)));
        assertEquals(12, titles.size());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // 12 entries at six per page make 2 pages; a 13th entry would need a third.
        assertEquals(2, pager.getAdapter().getCount());
    }

    // Home on the welcome screen while its ad runs (privacy accepted): the ad ends in the background,
    // and the main screen opens once, when the user comes back.
    @Test
    public void adEndingWhileAwayOpensMainScreenOnReturn() {
        // Storing the privacy answer up front keeps the welcome screen on its ad path rather than
        // the terms.
        MySetting.getInstance().saveString("k_privacy_config", "ok");
        VipRepository.vipStatusCache.clear(); // a member sees no ad: an earlier test's VIP days stay
        // Both permissions are granted beforehand so the screen finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SelviLioWelcomeActivity> welcome = Robolectric.buildActivity(SelviLioWelcomeActivity.class).setup();
        ShadowLooper.idleMainLooper(); // the ad is asked for; the stand-in has none, the splash waits out its time
        // Pause then stop is the lifecycle a Home press gives.
        welcome.pause().stop();
        // Two seconds of the main looper's clock let the splash's wait run out while the screen is
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While stopped, no screen may be started even though the wait is over.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());

        // Restart, start and resume are the lifecycle of coming back to the app.
        welcome.restart().start().resume();
        Intent main = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(SelviLioMainActivity.class.getName(), main.getComponent().getClassName());
        // A second read finds nothing, so the main screen was started exactly once.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }
}
