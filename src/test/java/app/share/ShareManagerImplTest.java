package app.share;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.EmojiDataLayer;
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
