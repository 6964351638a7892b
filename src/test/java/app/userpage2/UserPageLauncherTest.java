/*
 * Prepares the test server before the app starts: a small PNG for the avatar, and a membership
 * status of validDays 30 at api/goods/status1. After sign-in it opens Me and waits for the
 * membership expiry line to become visible. It then checks the signed-in and signed-out blocks,
 * the shown name, the hidden buy block and that the money and membership rows are clickable.
 */
package app.userpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elrirel.network.DataTestApp.idleUntil;

import android.view.View;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.receive.UserPageFragment;

// The "Me" page: opened from the main screen's "Me" entry, it shows the signed-in user's name and the
// membership the server reports (expiry shown, buy block hidden), with its menu rows.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class UserPageLauncherTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    @Test
    public void showsProfileVipAndMenuFromServer() throws Exception {
        // A real 8 by 8 PNG is served as the avatar, so the page receives image bytes it can
        // decode.
        java.awt.image.BufferedImage pic = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(pic, "png", png);
        JsonObject vip = new JsonObject();
        vip.addProperty("validDays", 30);
        // Set before the app starts, so the first status fetch after sign-in already sees 30 valid
        // days.
        server.setValue("api/goods/status1", vip);

        SelviLioMainActivity activity = MainScreen.start();
        DataTestApp.signIn(server.putFile("ann.png", png.toByteArray()));
        MainScreen.tap(activity, R.string.menu_item_at_me);
        UserPageFragment page = (UserPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // vipExpireView is null until the page's view is bound, so the condition checks for null
        // before reading visibility.
        idleUntil(() -> page.vipExpireView != null && page.vipExpireView.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, page.loginBlock.getVisibility());
        assertEquals(View.GONE, page.unloginBlock.getVisibility());
        assertEquals("Ann", page.uidView.getText().toString());
        assertEquals(View.VISIBLE, page.vipExpireView.getVisibility());
        assertEquals(View.GONE, page.buyVipContainer.getVisibility());
        // Only the me_vipexpire prefix is checked, not whatever follows it.
        assertTrue(page.vipExpireView.getText().toString().startsWith(activity.getString(R.string.me_vipexpire)));
        assertTrue(page.getView().findViewById(R.id.money_container).hasOnClickListeners());
        assertTrue(page.getView().findViewById(R.id.vip_container).hasOnClickListeners());
    }
}
