package layout.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.selvilio.SelviLioMainActivity;
import welcome.WelcomeState;

// Job 1 of the maker: pictures picked on the main screen open the maker (MyGifMakerFragment.open),
// which loads them as the frames of its project.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class MakeGifFromPicturesTest {

    @BeforeClass
    public static void hostNatives() {
        // As AppStart: without libGDX's natives-desktop jar, its native loader is switched off.
        if (ClassLoader.getSystemResource("libgdx64.so") == null) {
            GdxNativesLoader.disableNativesLoading = true;
        }
    }

    @Test
    public void picturesOpenTheMakerAsFrames() throws Exception {
        WelcomeState.setShown(true);
        SelviLioMainActivity host = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<ItemIsStringOrVideo> items = new ArrayList<>();
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            File png = new File(host.getCacheDir(), "pic" + i + ".png");
            ImageIO.write(img, "png", png);
            ItemIsStringOrVideo item = new ItemIsStringOrVideo();
            item.url = png.getAbsolutePath();
            item.mediaType = 2;
            items.add(item);
        }
        // What the main screen's "create GIF" picker does with the picked pictures.
        MyGifMakerFragment maker = MyGifMakerFragment.open(host, host.getContainerFragmentId(), items, null, null);
        ShadowLooper.idleMainLooper();
        assertNotNull(maker.getView());
        assertEquals(3, maker.getProject().getFrameCount());
    }
}
