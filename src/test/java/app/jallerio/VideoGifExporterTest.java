/*
 * Checks video-to-GIF conversion from the main screen and through the exporter's own entry points,
 * using Robolectric's media retriever in place of a real decoder. The video helper writes each
 * file's name into the file as its only content, then registers metadata and frames under that
 * name. The RetrieverByContent shadow reads a path's bytes back and uses them as the lookup key,
 * so a copy of the file at another path still finds the same frames. The first test runs the batch
 * screen into the album provider and reads the GIF back with ImageIO and GifInfoHandle; the others
 * call encodeVideoToGif, exportAll and toGifFileName directly.
 */
package app.jallerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.AlbumTestProvider;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import layout.mydrawbles.GifInfoHandle;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;

// Job 5: videos to GIFs. The main screen's video entry opens the batch screen; the picked videos are handed
// to it as the picker hands them; a frame is sampled every 100 ms and the GIFs land in the album. The host's media
// retriever is Robolectric's: it knows the test's videos by their bytes (the app decodes a copy of each).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"}, shadows = VideoGifExporterTest.RetrieverByContent.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoGifExporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Listed in the class's @Config shadows, so every MediaMetadataRetriever created during these
    // tests uses this shadow.
    @Implements(MediaMetadataRetriever.class)
    public static class RetrieverByContent extends ShadowMediaMetadataRetriever {
        /**
         * Keys the data source by the file's content, read as UTF-8, instead of by its path, so a
         * copy made by the app maps to the same registered metadata.
         */
        @Implementation
        protected void setDataSource(String path) {
            try {
                setDataSource(DataSource.toDataSource(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")));
            } catch (IOException e) {
                // The overriding method cannot declare IOException, so an unreadable path is
                // rethrown as an unchecked IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** A video file the host's retriever knows: its length, size and a frame of each colour every 100 ms. */
    private File video(String name, int durationMs, int width, int height, int... colors) throws Exception {
        File video = tmp.newFile(name);
        // The content is the name, and the name is also the key used below, so two videos in one
        // test need different names.
        Files.write(video.toPath(), name.getBytes("UTF-8"));
        DataSource source = DataSource.toDataSource(name);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // Retriever times are in microseconds, so frame i sits at i * 100 ms; three colours
            // give frames at 0, 100 and 200 ms.
            ShadowMediaMetadataRetriever.addFrame(source, i * 100_000L, frame);
        }
        return video;
    }

    @Test
    public void convertsVideosFromTheMainScreenIntoAlbumGifs() throws Exception {
        // Album inserts land in AlbumTestProvider's static rows and files, which are read back
        // below.
        Robolectric.setupContentProvider(AlbumTestProvider.class, MediaStore.AUTHORITY);
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        // A 250 ms video of 960x540 with three frames, so the last frame covers only 50 ms.
        File video = video("clip.mp4", 250, 960, 540, colors);
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.gif_tool_group);
        // Tapping the GIF tool group opens the batch screen, which is found by its fragment tag.
        PreviewFragment screen = (PreviewFragment) main.getSupportFragmentManager().findFragmentByTag("batch_video_gif");

        screen.startConversion(Collections.singletonList(new ItemIsStringOrVideo(video.getAbsolutePath(), true)));
        // Conversion finishes off the main thread. Each round idles the main looper so state
        // updates are delivered, then sleeps 20 ms, for at most 200 rounds. A null state counts as
        // not yet started.
        for (int i = 0; i < 200 && (screen.viewModel.state.getValue() == null
                || screen.viewModel.state.getValue().isProcessing()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        TextView status = screen.requireView().findViewById(R.id.preview_status);
        // The ready text is built with the arguments 1 and 0 and the app name.
        assertEquals(main.getString(R.string.gif_preview_ready, 1, 0, main.getString(R.string.app_name)), status.getText().toString());
        assertEquals(1, AlbumTestProvider.rows.size());
        // The saved name keeps the video's stem and swaps .mp4 for .gif.
        assertEquals("clip.gif", AlbumTestProvider.rows.values().iterator().next().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(AlbumTestProvider.files.values().iterator().next())) {
            reader.setInput(in);
            // All three sampled frames are kept. Each is half the source size (960x540 becomes
            // 480x270), and its centre pixel (240, 135) has that frame's colour, in order.
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < 3; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(480, frame.getWidth());
                assertEquals(270, frame.getHeight());
                assertEquals(colors[i], frame.getRGB(240, 135));
            }
        }
        // a frame every 100 ms; the last one lasts what is left of the video
        GifInfoHandle handle = new GifInfoHandle();
        handle.open(AlbumTestProvider.files.values().iterator().next().getAbsolutePath(), false);
        // 250 ms at 100 ms steps gives 100, 100, then 250 - 200 = 50 ms for the last frame.
        assertArrayEquals(new int[]{100, 100, 50}, handle.getFrameDurations());
        handle.recycle();

        // a tap on the result's thumbnail plays the GIF from the album in the preview
        RecyclerView thumbnails = screen.requireView().findViewById(R.id.preview_thumbnails);
        // Lets the thumbnail list lay out, so that child 0 exists before it is clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        thumbnails.getChildAt(0).performClick();
        GifImageView preview = screen.requireView().findViewById(R.id.preview_image);
        // The preview loads the GIF asynchronously; this polls up to 100 rounds for a drawable.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(3, ((FrameDecoderDrawable) preview.getDrawable()).getFrameDecoder().getNumberOfFrames());
    }

    @Test
    public void smallVideosKeepTheirSizeAndTheLastFrameLastsAtLeast20ms() throws Exception {
        // Unlike the 960x540 clip above, this 320x240 video is not scaled down. 205 ms leaves only
        // 5 ms after the frame at 200 ms.
        File video = video("small.mp4", 205, 320, 240, 0xffff0000, 0xff00ff00, 0xff0000ff);
        File gif = tmp.newFile("small.gif");

        // The progress callback is ignored here.
        VideoGifExporter.encodeVideoToGif(video, gif, percent -> { });

        GifInfoHandle handle = new GifInfoHandle();
        handle.open(gif.getAbsolutePath(), false);
        assertEquals(320, handle.getWidth());
        assertEquals(240, handle.getHeight());
        // The last frame's 205 - 200 = 5 ms is raised to 20 ms.
        assertArrayEquals(new int[]{100, 100, 20}, handle.getFrameDurations());
        handle.recycle();
    }

    @Test
    public void skipsWhatIsNoVideoAndNamesGifs() throws Exception {
        Robolectric.setupContentProvider(AlbumTestProvider.class, MediaStore.AUTHORITY);
        File notVideo = tmp.newFile("notes.txt");
        Files.write(notVideo.toPath(), "text".getBytes("UTF-8"));
        List<Integer> progress = new ArrayList<>();

        // The progress callback records only the percentages.
        List<Uri> saved = VideoGifExporter.exportAll(RuntimeEnvironment.getApplication(),
                Collections.singletonList(Uri.fromFile(notVideo)), (index, name, percent) -> progress.add(percent));

        assertTrue(saved.isEmpty());
        assertTrue(AlbumTestProvider.rows.isEmpty());
        // Even a skipped item reports 0 and then 100.
        assertEquals(Arrays.asList(0, 100), progress);
        assertEquals("holiday clip.gif", VideoGifExporter.toGifFileName("holiday clip.mp4"));
        // short names get a prefix, and characters that files may not hold become underscores
        assertEquals("GIF_a.gif", VideoGifExporter.toGifFileName("a.b"));
        // The ':' and '?' become underscores, and .mov is replaced by .gif.
        assertEquals("x_y_z.gif", VideoGifExporter.toGifFileName("x:y?z.mov"));
    }
}
