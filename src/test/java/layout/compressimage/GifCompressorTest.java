/*
 * Drives the GIF compression screen end to end under Robolectric. noisyGif writes a seeded,
 * random-pixel, multi-frame GIF with ImageIO, and each test opens CompressGifActivity on such
 * files. compress then types a target in KB, taps OK and pumps the main looper until the screen's
 * resultReady flag is set. AlbumTestProvider is registered in setUp as the MediaStore provider,
 * and its rows and files maps hold what the screen saved. The assertions check one output's size,
 * name, total duration and proportions, and the batch summary text for sources that fit, cannot
 * shrink enough, or are not GIFs.
 */
package layout.compressimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.elrirel.R;

import com.elrirel.utils.AlbumTestProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import layout.mydrawbles.GifInfoHandle;

// Job 6, by target size, from the compress screen: one GIF to a target size (the smaller GIF lands in the
// album), and a batch of several.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifCompressorTest {
    // Gives each test a fresh directory for its generated GIFs, removed after the test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers AlbumTestProvider under MediaStore.AUTHORITY, so the screen's album inserts
        // land in the provider's rows and files maps, which the assertions read back.
        Robolectric.setupContentProvider(AlbumTestProvider.class, MediaStore.AUTHORITY);
    }

    /** A GIF of noisy frames (so that size and frame count matter), 100 ms each. */
    private File noisyGif(String name, int width, int height, int frames) throws Exception {
        // newFile fails if the name already exists in this test's folder, so each call in one test
        // needs a distinct name.
        File file = tmp.newFile(name);
        // A fixed seed makes the pixels, and so the file size and the derived target, the same on
        // every run.
        Random random = new Random(7);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int f = 0; f < frames; f++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Draws each pixel from the full 24-bit range 0..0xFFFFFF; such noise
                        // barely compresses, so the file size grows with width, height and frame
                        // count.
                        image.setRGB(x, y, random.nextInt(0x1000000));
                    }
                }
                // Takes the writer's default per-frame metadata, then adds a
                // GraphicControlExtension node to its native tree, which carries the frame delay.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF delays count hundredths of a second, so 10 is 100 ms; six frames give the
                // 600 ms total asserted in the first test.
                control.setAttribute("delayTime", "10");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                // Merges the edited tree back into the metadata passed to writeToSequence; without
                // it the delay would not be written.
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            // Closes the sequence before the stream is closed by try-with-resources, so the file
            // ends complete.
            writer.endWriteSequence();
        } finally {
            // Releases the writer even when writing throws.
            writer.dispose();
        }
        return file;
    }

    @Test
    public void compressesToTheTargetSizeIntoTheAlbum() throws Exception {
        File source = noisyGif("noisy.gif", 120, 80, 6);
        // A quarter of the source bytes, so the screen must shrink the GIF at least fourfold to
        // pass the size check.
        long target = source.length() / 4;
        // the compress screen of one GIF, as the main screen starts it, and its "target size" entry
        CompressGifActivity screen = Robolectric.buildActivity(CompressGifActivity.class,
                new Intent(context, CompressGifActivity.class).putExtra("url", source.getAbsolutePath())).setup().get();
        // Switches the screen to its target-size mode before the amount is typed.
        screen.findViewById(R.id.compress_target_size).performClick();

        compress(screen, target);

        // Exactly one album entry: the compressed copy.
        assertEquals(1, AlbumTestProvider.rows.size());
        File album = AlbumTestProvider.files.values().iterator().next();
        assertTrue(album.length() > 0 && album.length() <= target);
        String name = AlbumTestProvider.rows.values().iterator().next().getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        // The saved name carries the source's base name between the GIF_ prefix and the .gif
        // suffix.
        assertTrue(name, name.startsWith("GIF_noisy_") && name.endsWith(".gif"));
        GifInfoHandle handle = new GifInfoHandle();
        handle.open(album.getAbsolutePath(), false);
        // Six frames of 100 ms each total 600 ms, so the output keeps the full playing time
        // whatever it dropped.
        assertEquals(600, handle.getDuration()); // dropped frames' delays go to the frames kept
        handle.recycle();
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(album)) {
            reader.setInput(in);
            BufferedImage first = reader.read(0);
            // smaller frames, or fewer, with the same shape
            assertTrue(first.getWidth() < 120 || reader.getNumImages(true) < 6);
            // Source ratio is 120 / 80 = 1.5; the first frame must keep it within 0.1.
            assertEquals(120f / 80f, (float) first.getWidth() / first.getHeight(), 0.1f);
        }
    }

    @Test
    public void batchFromTheScreenSavesWhatFitsAndCountsTheRest() throws Exception {
        // A one-pixel, one-frame GIF whose own length becomes the batch target, so it fits as it
        // is.
        File small = noisyGif("small.gif", 1, 1, 1);
        File notGif = tmp.newFile("text.gif");
        Files.write(notGif.toPath(), "not a gif at all".getBytes("UTF-8"));
        File big = noisyGif("big.gif", 60, 40, 3);
        // as the main screen starts it for several GIFs; the target is the size of the one-pixel GIF
        Intent intent = new Intent(context, CompressGifActivity.class).putExtra("url", small.getAbsolutePath())
                .putStringArrayListExtra("gif_compress_sources", new ArrayList<>(Arrays.asList(
                        small.getAbsolutePath(), "file://" + notGif.getAbsolutePath(), big.getAbsolutePath())));
        CompressGifActivity screen = Robolectric.buildActivity(CompressGifActivity.class, intent).setup().get();
        // The target is the small file's exact byte count, converted to fractional KB by compress.
        compress(screen, small.length());

        // the one-pixel GIF already fits and is saved as it is; the big one cannot get as small; the text fails
        assertEquals(1, AlbumTestProvider.rows.size());
        // The saved file has the same length as the small source, unchanged.
        assertEquals(small.length(), AlbumTestProvider.files.values().iterator().next().length());
        TextView details = screen.findViewById(R.id.compress_target_detail);
        // The detail text joins the over-limit count (1, the big GIF) and the failed count (1, the
        // text file) with a spaced middle dot.
        assertEquals(screen.getString(R.string.compress_target_over_limit, 1) + "  \u00b7  "
                + screen.getString(R.string.compress_target_failed, 1), details.getText().toString());
    }

    /** The user types the target (in KB, the panel's default unit) and taps OK; waits for the result. */
    private static void compress(CompressGifActivity screen, long targetBytes) throws Exception {
        ((EditText) screen.findViewById(R.id.compress_target_amount)).setText(String.valueOf(targetBytes / 1024.0));
        screen.findViewById(R.id.btn_ok).performClick();
        // At most 300 rounds of 20 ms sleep, about six seconds; on timeout it returns without
        // failing, and the caller's assertions fail instead.
        for (int i = 0; i < 300 && !screen.resultReady; i++) {
            // Runs the tasks posted to the main thread, such as results handed back from
            // background work, while the sleep gives that work time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
