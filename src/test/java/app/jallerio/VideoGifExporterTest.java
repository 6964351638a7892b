package app.jallerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrirel.utils.AlbumTestProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

// Job 5: videos to GIFs. The host's media retriever is Robolectric's, so the test gives it the video's
// metadata and frames; the exporter samples a frame every 100 ms and encodes them.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoGifExporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encodesOneFrameEvery100msScaledTo480() throws Exception {
        File video = tmp.newFile("clip.mp4");
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "250");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "960");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "540");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            ShadowMediaMetadataRetriever.addFrame(source, i * 100_000L, frame);
        }
        File gif = tmp.newFile("clip.gif");
        List<Integer> progress = new ArrayList<>();

        VideoGifExporter.encodeVideoToGif(video, gif, progress::add);

        assertEquals(Arrays.asList(40, 80, 99), progress);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < 3; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(480, frame.getWidth());
                assertEquals(270, frame.getHeight());
                assertEquals(colors[i], frame.getRGB(240, 135));
            }
        }
    }

    @Test
    public void skipsWhatIsNoVideoAndNamesGifs() throws Exception {
        Robolectric.setupContentProvider(AlbumTestProvider.class, MediaStore.AUTHORITY);
        File notVideo = tmp.newFile("notes.txt");
        Files.write(notVideo.toPath(), "text".getBytes("UTF-8"));
        List<Integer> progress = new ArrayList<>();

        List<Uri> saved = VideoGifExporter.exportAll(RuntimeEnvironment.getApplication(),
                Collections.singletonList(Uri.fromFile(notVideo)), (index, name, percent) -> progress.add(percent));

        assertTrue(saved.isEmpty());
        assertTrue(AlbumTestProvider.rows.isEmpty());
        assertEquals(Arrays.asList(0, 100), progress);
        assertEquals("holiday clip.gif", VideoGifExporter.toGifFileName("holiday clip.mp4"));
        // short names get a prefix, and characters that files may not hold become underscores
        assertEquals("GIF_a.gif", VideoGifExporter.toGifFileName("a.b"));
        assertEquals("x_y_z.gif", VideoGifExporter.toGifFileName("x:y?z.mov"));
    }
}
