package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.elrirel.MyBaseActivity;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.DataTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import emoji.share.EmojiActionListener;
import emoji.share.ShareManagerProvider;
import server.StandInServer;

// Share a result: the share manager the Application hands out downloads the GIF, saves it into the
// album and opens the system share sheet with the album copy.
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareManagerImplTest.ShareApp.class)
public class ShareManagerImplTest {
    /** The data-test application, handing out the share manager as the app's Application does. */
    public static class ShareApp extends DataTestApp implements ShareManagerProvider {
        @Override
        public void onCreate() {
            super.onCreate();
            // As AppBootstrap.init: the download cache lives in the app's folders.
            EmojiDataLayer.getInstance().initCaches(this);
        }

        @Override
        public EmojiActionListener provideShareManage() {
            return new ShareManagerImpl();
        }
    }

    /** A plain host screen with one container. */
    public static class Host extends MyBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(android.R.id.content + 1);
            setContentView(container);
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

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharesGifThroughAlbumToSystemSheet() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        MyEmojiItem item = new MyEmojiItem();
        item.resId = "e1";
        item.fileExt = "gif";
        item.hqImageUrl = server.putFile("e1.gif", gif.toByteArray());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        ((ShareManagerProvider) host.getApplication()).provideShareManage().onFilter(item, null, host, "");
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);

        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(shared);
        assertEquals("media", shared.getAuthority());
    }
}
