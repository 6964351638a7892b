package layout.compressimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.MediaStore;

import com.elrirel.utils.AlbumTestProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

// Job 6: compress a GIF to a target size; the smaller GIF lands in the album.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifCompressorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AlbumTestProvider.class, MediaStore.AUTHORITY);
    }

    /** A GIF of noisy frames (so that size and frame count matter), 100 ms each. */
    private File noisyGif(String name, int width, int height, int frames) throws Exception {
        File file = tmp.newFile(name);
        Random random = new Random(7);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int f = 0; f < frames; f++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        image.setRGB(x, y, random.nextInt(0x1000000));
                    }
                }
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "10");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return file;
    }

    @Test
    public void compressesToTheTargetSizeIntoTheAlbum() throws Exception {
        File source = noisyGif("noisy.gif", 120, 80, 6);
        long target = source.length() / 4;

        long saved = GifCompressor.compressOne(context, source.getAbsolutePath(), target);

        assertTrue(saved > 0 && saved <= target);
        assertEquals(1, AlbumTestProvider.rows.size());
        File album = AlbumTestProvider.files.values().iterator().next();
        assertEquals(saved, album.length());
        String name = AlbumTestProvider.rows.values().iterator().next().getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        assertTrue(name, name.startsWith("GIF_noisy_") && name.endsWith(".gif"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(album)) {
            reader.setInput(in);
            BufferedImage first = reader.read(0);
            // smaller frames, or fewer, with the same shape
            assertTrue(first.getWidth() < 120 || reader.getNumImages(true) < 6);
            assertEquals(120f / 80f, (float) first.getWidth() / first.getHeight(), 0.1f);
        }
    }

    @Test
    public void batchCountsFittingOverLimitAndFailedItems() throws Exception {
        File small = noisyGif("small.gif", 1, 1, 1);
        File notGif = tmp.newFile("text.gif");
        Files.write(notGif.toPath(), "not a gif at all".getBytes("UTF-8"));
        File big = noisyGif("big.gif", 60, 40, 3);
        List<Integer> progress = new ArrayList<>();

        // the one-pixel GIF already fits and is saved as it is; the text fails; the big one cannot get
        // as small as a one-pixel GIF
        GifCompressor.BatchResult result = GifCompressor.compressAll(context,
                Arrays.asList(small.getAbsolutePath(), "file://" + notGif.getAbsolutePath(), big.getAbsolutePath()),
                small.length(), progress::add);

        assertEquals(Arrays.asList(1, 2, 3), progress);
        assertEquals(1, result.successCount);
        assertEquals(small.length(), result.lastSize);
        assertEquals(1, result.failCount);
        assertEquals(1, result.overLimitCount);
        assertEquals(1, AlbumTestProvider.rows.size());
    }
}
