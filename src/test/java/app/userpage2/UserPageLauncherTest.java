package app.userpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrirel.R;
import com.elrirel.data.TYExternalLoginData;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.DataTestApp.Host;
import com.elrirel.network.HttpManage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.login.LoginManager;
import app.receive.UserPageFragment;
import server.StandInServer;

// The "Me" page: opened as the main screen opens it, it shows the signed-in user's name and the
// membership the server reports (expiry shown, buy block hidden), with its menu rows.
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class UserPageLauncherTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = DataTestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsProfileVipAndMenuFromServer() throws Exception {
        TYExternalLoginData data = new TYExternalLoginData();
        data.provider = "weixin";
        data.accessToken = "wx-token";
        data.userId = "wx-ann";
        data.userNick = "Ann";
        java.awt.image.BufferedImage pic = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(pic, "png", png);
        data.userPic = server.putFile("ann.png", png.toByteArray());
        CountDownLatch signedIn = new CountDownLatch(1);
        LoginManager.INSTANCE.externalLogin(data, new HttpManage.ProgressCallback<TYUserPublicInfo>() {
            @Override
            public void onProgress3(String key, long total, long progress) {
            }

            @Override
            public void onError(HttpManage.eTYNetworkStatus status, Exception ex) {
            }

            @Override
            public void onSuccess(TYUserPublicInfo info) {
                signedIn.countDown();
            }
        });
        idleUntil(() -> signedIn.getCount() == 0);
        assertTrue(signedIn.await(1, TimeUnit.SECONDS));
        JsonObject vip = new JsonObject();
        vip.addProperty("validDays", 30);
        server.setValue("api/goods/status1", vip);

        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        UserPageFragment page = UserPageLauncher.showUserPage(activity.getSupportFragmentManager(), android.R.id.content + 1);
        idleUntil(() -> page.vipExpireView != null && page.vipExpireView.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, page.loginBlock.getVisibility());
        assertEquals(View.GONE, page.unloginBlock.getVisibility());
        assertEquals("Ann", page.uidView.getText().toString());
        assertEquals(View.VISIBLE, page.vipExpireView.getVisibility());
        assertEquals(View.GONE, page.buyVipContainer.getVisibility());
        assertTrue(page.vipExpireView.getText().toString().startsWith(activity.getString(R.string.me_vipexpire)));
        assertTrue(page.getView().findViewById(R.id.money_container).hasOnClickListeners());
        assertTrue(page.getView().findViewById(R.id.vip_container).hasOnClickListeners());
    }
}
