package app.maker;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.DataTestApp.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import ads.BannerAdProvider;
import app.drawable.DrawableDecoderRegistry;
import app.provider.AdViewProvider;
import app.login.LoginManager;
import app.login2.LoginFragment;
import app.receive.BuyVipFragment;
import layout.user.UserVipStatus;
import receive.VipRepository;
import layout.ads.AdViewComponent;
import server.StandInServer;

// Result page: the finished GIF is loaded from its address and shown; without a membership the
// remove-watermark button leads to the VIP page, which for a signed-out user starts with sign-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = ItemDetailFragmentTest.ResultApp.class)
public class ItemDetailFragmentTest {
    /** The data-test application, handing out the banner as the app's Application does. */
    public static class ResultApp extends DataTestApp implements AdViewProvider {
        @Override
        public void onCreate() {
            super.onCreate();
            // The image loading parts of the app's start (AppBootstrap.init).
            EmojiDataLayer.getInstance().attach(this);
            MyImageManage.getInstance().init(this);
            DrawableDecoderRegistry.registerDecoders();
        }

        @Override
        public AdViewComponent provideAdView() {
            return BannerAdProvider.INSTANCE;
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = DataTestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsGifAndWatermarkButtonOpensVip() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        MyEmojiItem item = new MyEmojiItem();
        item.resId = "g1";
        item.fileExt = "gif";
        item.hqImageUrl = server.putFile("g1.gif", gif.toByteArray());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // Signed out, no membership (state left by an earlier test in this process is replaced).
        LoginManager.INSTANCE.refreshSession();
        VipRepository.cacheVipStatus(VipRepository.goodsStatusKey("membershipverifyid"), new UserVipStatus(), null);
        ItemDetailFragment.showInContainer(item, host.getSupportFragmentManager(), android.R.id.content + 1, true);
        idleUntil(() -> ItemDetailFragment.currentInstance.get().gifLoaded);
        ItemDetailFragment page = ItemDetailFragment.currentInstance.get();
        assertTrue(page.gifLoaded);
        assertNotNull(page.gifView.getDrawable());
        assertEquals(View.VISIBLE, page.removeWatermarkButton.getVisibility());

        // Signed out: the VIP page first asks for a sign-in; no VIP page opens without it.
        page.removeWatermarkButton.performClick();
        idleUntil(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment));
        boolean loginShown = false;
        boolean vipShown = false;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            loginShown |= f instanceof LoginFragment;
            vipShown |= f instanceof BuyVipFragment;
        }
        assertTrue(loginShown);
        assertFalse(vipShown);
    }
}
