/*
 * Shared driver for the maker tests, plus tests of its own export. It writes solid-colour PNGs to
 * the cache directory, hands them to the picker on screen and waits for the fragment tagged
 * "MakeGif" to hold them as frames. runUntil is the pump every helper relies on: it advances the
 * paused main looper and real time together, so Choreographer frames and other threads progress
 * only while a test waits. export taps OK and returns the file that the finish screen, an
 * ItemDetailFragment, points to; frames and count then decode and measure it with ImageIO.
 */
package layout.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrirel.data.maker_entity.ItemIsStringOrVideo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.album.MediaPickerFragment;
import app.maker.ItemDetailFragment;
import com.selvilio.MainScreen;
import com.selvilio.tools.GifTool;
import com.selvilio.SelviLioMainActivity;

// Jobs 1 and 6 of the maker: pictures picked in the main screen's quick start open the maker (MyGifMakerFragment.open),
// which loads them as the frames of its project; its OK button exports them as a GIF and shows the finish screen.
// A tool of the GIF tools panel opens the maker with that tool applied (openQuickTool).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class MakeGifFromPicturesTest {

    /** Runs the main looper (frames too, the preview plays) until the condition holds, at most 20 s. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each moving the main looper's clock 50 ms and sleeping 50 ms of real
        // time, so other threads get to run between checks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is evaluated once more after the loop, so callers assert on its final
        // value.
        return done.getAsBoolean();
    }

    /** The main screen's quick start, with three pictures (red, green, blue) picked as its picker hands them on. */
    static MyGifMakerFragment openMaker(SelviLioMainActivity host) throws Exception {
        return openMaker(host, Color.RED, Color.GREEN, Color.BLUE);
    }

    static MyGifMakerFragment openMaker(SelviLioMainActivity host, Color... colors) throws Exception {
        // Without a size, pictures are 64 x 48.
        return openMaker(host, 64, 48, colors);
    }

    static MyGifMakerFragment openMaker(SelviLioMainActivity host, int width, int height, Color... colors) throws Exception {
        // The quick start opens the picker that pick then feeds.
        MainScreen.tap(host, com.elrirel.R.string.tools_quick_start);
        return pick(host, width, height, colors);
    }

    /** Pictures of the colours handed on by the picker on screen; the maker that they open, once it holds them. */
    static MyGifMakerFragment pick(SelviLioMainActivity host, Color... colors) throws Exception {
        return pick(host, 64, 48, colors);
    }

    static MyGifMakerFragment pick(SelviLioMainActivity host, int width, int height, Color... colors) throws Exception {
        List<ItemIsStringOrVideo> items = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // TYPE_INT_RGB has no alpha, so every pixel written is opaque in its single colour.
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, width, height);
            g.dispose();
            // Files are named pic0, pic1, … in pick order, which lets the reverse test recognise
            // frame order from the URL.
            File png = new File(host.getCacheDir(), "pic" + i + ".png");
            ImageIO.write(img, "png", png);
            ItemIsStringOrVideo item = new ItemIsStringOrVideo();
            item.url = png.getAbsolutePath();
            item.mediaType = 2;
            items.add(item);
        }
        return handOn(host, items);
    }

    /** The items handed on by the picker on screen; the maker that they open, once it holds them. */
    static MyGifMakerFragment handOn(SelviLioMainActivity host, List<ItemIsStringOrVideo> items) throws Exception {
        // The maker's preview plays without end: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        ((MediaPickerFragment) host.getSupportFragmentManager().findFragmentById(host.getContainerFragmentId()))
                .getConfig().finishSelection(items);
        // The maker, once it holds them and is laid out, as the user sees it.
        assertTrue(runUntil(() -> maker(host) != null && maker(host).getView() != null && maker(host).getProject() != null
                && maker(host).getProject().getFrameCount() == items.size() && !maker(host).getView().isLayoutRequested()));
        // The maker is read afresh by tag, since the picker's finishSelection is what creates it.
        return maker(host);
    }

    private static MyGifMakerFragment maker(SelviLioMainActivity host) {
        // Null until a fragment with that tag has been added.
        return (MyGifMakerFragment) host.getSupportFragmentManager().findFragmentByTag("MakeGif");
    }

    /** The first view under root (root included) that the test accepts, or null. */
    static View find(View root, Predicate<View> test) {
        // Depth-first, root before its children and children in index order; returns null when
        // nothing in the subtree matches.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The view under root that the test accepts, once the screen shows it (fails after 20 s). */
    static View await(View root, Predicate<View> test) throws InterruptedException {
        // find runs again after the wait because runUntil yields only a boolean; if the view never
        // appeared, the assert has already failed.
        assertTrue(runUntil(() -> find(root, test) != null));
        return find(root, test);
    }

    /** Opens the toolbar's frame editor on the first frame and taps its tool with the given title; the editor's panel. */
    static View frameTool(MyGifMakerFragment maker, int titleRes) throws InterruptedException {
        // The editor opens on the frame that the playing preview shows: it is opened while that is the first.
        assertTrue(runUntil(() -> maker.findGifDrawable(maker.editorView).getCurrentFrameIndex() == 0));
        // The frames button is found by tag and visibility; the panel and the tool's title text
        // appear only after the click, hence the further waits.
        await(maker.getView(), v -> "frames".equals(v.getTag()) && v.isShown()).performClick();
        View panel = await(maker.getView(), v -> v instanceof GifFramePanel && v.isShown());
        String title = maker.getString(titleRes);
        // The tool is matched by its displayed title, resolved from the string resource.
        await(panel, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        return panel;
    }

    /** Taps the maker's OK, which exports the project; the file that the finish screen then shows. */
    static File export(SelviLioMainActivity host, MyGifMakerFragment maker) throws InterruptedException {
        maker.getView().findViewById(com.elrirel.R.id.btn_ok).performClick();
        assertTrue(runUntil(() -> finishScreen(host) != null));
        // The finish screen's item carries the written file's path in mdImageUrl.
        return new File(finishScreen(host).item.mdImageUrl);
    }

    @Test
    public void picturesOpenTheMakerAsFramesAndExportAGif() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = openMaker(host, 120, 90, Color.RED, Color.GREEN, Color.BLUE);

        // OK exports the project; the finish screen then shows the GIF written.
        File gif = export(host, maker);
        // A GIF starts with the six ASCII bytes "GIF89a"; a read returning 6 shows the whole
        // header arrived.
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(gif)) {
            assertEquals(6, in.read(head));
        }
        assertEquals("GIF89a", new String(head, "US-ASCII"));
        // Each frame is its whole picture, 120 x 90: every pixel opaque, of the picture's colour.
        List<BufferedImage> frames = frames(gif);
        assertEquals(3, frames.size());
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            int color = colors[i];
            assertEquals(120, frames.get(i).getWidth());
            assertEquals(90, frames.get(i).getHeight());
            // Exact equality: every pixel of each 120 x 90 frame must be its picture's colour.
            assertEquals("frame " + i, 0, count(frames.get(i), argb -> argb != color));
        }
    }

    /** Every frame of a GIF, in order. */
    static List<BufferedImage> frames(File gif) throws IOException {
        // next() takes the first GIF reader ImageIO offers; the JDK ships one.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            List<BufferedImage> frames = new ArrayList<>();
            // getNumImages(true) scans the whole stream to count the frames.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                frames.add(reader.read(i));
            }
            return frames;
        } finally {
            // The reader is disposed in finally, whether reading succeeds or throws.
            reader.dispose();
        }
    }

    /** How many pixels of the image (as ARGB) the test accepts. */
    static int count(BufferedImage image, IntPredicate test) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // getRGB returns each pixel as ARGB in the default sRGB model, the form the
                // predicates test.
                if (test.test(image.getRGB(x, y))) n++;
            }
        }
        return n;
    }

    @Test
    public void oneFrameExportsAPng() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = openMaker(host, Color.RED);
        File png = export(host, maker);
        // A single picture is exported as a PNG, not a GIF, and the finish screen's item reports
        // that extension.
        assertEquals("png", finishScreen(host).item.fileExt);
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // ISO-8859-1 maps each byte to the char of the same value, so the 0x89 lead byte survives
        // decoding, which US-ASCII would not allow.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    @Test
    public void reverseInTheGifToolsPanelOpensTheMakerWithTheFramesReversed() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MainScreen.tap(host, com.elrirel.R.string.gif_tools_panel);
        // The tool's button is found by a content description that starts with its title followed
        // by ", ".
        String reverse = host.getString(GifTool.REVERSE.title) + ", ";
        find(host.getWindow().getDecorView(), v -> v.getContentDescription() != null
                && v.getContentDescription().toString().startsWith(reverse)).performClick();
        // Running queued work lets the picker open before pictures are handed to it.
        ShadowLooper.idleMainLooper();
        MyGifMakerFragment maker = pick(host, Color.RED, Color.GREEN, Color.BLUE);

        // pic0 was picked first; pic2 in first place and pic0 in last show the frames reversed.
        assertTrue(maker.getProject().getFrame(0).getUrl().endsWith("pic2.png"));
        assertTrue(maker.getProject().getFrame(2).getUrl().endsWith("pic0.png"));
        // The reverse is recorded as an undoable step.
        assertTrue(maker.getUndoManager().canUndo());
    }

    public static ItemDetailFragment finishScreen(SelviLioMainActivity host) {
        // Returns the first ItemDetailFragment in the manager, or null until the finish screen has
        // been added.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemDetailFragment) return (ItemDetailFragment) f;
        }
        return null;
    }
}
