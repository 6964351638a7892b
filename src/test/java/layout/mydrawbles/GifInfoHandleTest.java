/*
 * Exercises GifInfoHandle. A file path is opened, then frame count, size, delays and timeline are
 * queried, and frames are decoded into caller-owned bitmaps with seekToFrame. The GIFs come from
 * GifTestFiles with one solid colour per frame, so a single pixel shows which frame was decoded.
 * recycle frees the handle, which isRecycled then reports; a failed open leaves the handle in that
 * same state.
 */
package layout.mydrawbles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.droidsonroids.gif.GifIOException;

// Job 1: decode a GIF into its frames with their delays, through the app's own gif handle.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifInfoHandleTest {
    /**
     * Each test gets its own folder, removed afterwards, so the GIF files never collide between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decodesFramesDelaysAndTimeline() throws Exception {
        // An 8x6 GIF: a red frame of 200 ms, then a blue frame of 50 ms.
        File gif = GifTestFiles.write(tmp.newFile("two.gif"), 8, 6,
                new int[]{0xff0000, 0x0000ff}, new int[]{200, 50});
        GifInfoHandle handle = new GifInfoHandle();
        handle.open(gif.getAbsolutePath(), false);

        assertEquals(2, handle.getNumberOfFrames());
        assertEquals(8, handle.getWidth());
        assertEquals(6, handle.getHeight());
        assertArrayEquals(new int[]{200, 50}, handle.getFrameDurations());
        // The duration is the sum of the delays: 200 + 50 = 250.
        assertEquals(250, handle.getDuration());
        // the frame shown at a time, and when a frame starts (AbstractGifTiming over the delays)
        assertEquals(0, handle.getFrameIndexAt(150));
        assertEquals(1, handle.getFrameIndexAt(210));
        assertEquals(200L, handle.getFrameStartTime(1));

        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Seeking forward to 1 and then back to 0 checks that decoding also works backwards; the
        // centre pixel (4,3) shows the colour of the frame that was decoded.
        handle.seekToFrame(frame, 1);
        // Pixels read back as ARGB with full alpha, so blue is 0xff0000ff.
        assertEquals(0xff0000ff, frame.getPixel(4, 3));
        handle.seekToFrame(frame, 0);
        assertEquals(0xffff0000, frame.getPixel(4, 3));
        // a copy decodes the same file on its own
        assertEquals(2, handle.copy().getNumberOfFrames());
        handle.recycle();
        assertTrue(handle.isRecycled());
    }

    @Test
    public void clampsStepsAndScalesIntoSmallerBuffers() throws Exception {
        // Three 8x6 frames, red, green and blue, each 100 ms.
        File gif = GifTestFiles.write(tmp.newFile("three.gif"), 8, 6,
                new int[]{0xff0000, 0x00ff00, 0x0000ff}, new int[]{100, 100, 100});
        GifInfoHandle handle = new GifInfoHandle();
        handle.open(gif.getAbsolutePath(), false);
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);

        handle.seekToFrame(frame, 99); // past the end: the last frame
        assertEquals(0xff0000ff, frame.getPixel(4, 3));
        handle.seekToFrame(frame, 0); // back: a seek
        handle.seekToFrame(frame, 1); // the next one: a step from the frame before
        assertEquals(0xff00ff00, frame.getPixel(4, 3));
        // The 4x3 bitmap holds frame 2 scaled to half size, so any pixel of it, such as (2,1), is
        // blue.
        Bitmap half = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888); // decoded at half the size
        handle.seekToFrame(half, 2);
        assertEquals(0xff0000ff, half.getPixel(2, 1));
        // After the half-size decode, the full-size bitmap must again be filled out to its
        // bottom-right corner (7,5).
        handle.seekToFrame(frame, 0); // and back to the full size
        assertEquals(0xffff0000, frame.getPixel(7, 5));
        // Valid indices are 0 to 2. Index 3 throws instead of returning a delay, unlike
        // seekToFrame, which clamps 99 to the last frame.
        assertEquals(100, handle.getFrameDuration(2));
        try {
            handle.getFrameDuration(3);
            fail("a frame past the end has a delay");
        } catch (IndexOutOfBoundsException expected) {
        }
        handle.recycle();
    }

    @Test
    public void refusesWhatIsNotAGifAndFreesItself() throws Exception {
        File notGif = tmp.newFile("not.gif");
        // Only the content can make the open fail, since the name ends in .gif.
        Files.write(notGif.toPath(), "plain text".getBytes("UTF-8"));
        GifInfoHandle handle = new GifInfoHandle();
        try {
            handle.open(notGif.getAbsolutePath(), false);
            fail("a text file opened as a GIF");
        } catch (GifIOException expected) {
            // A failed open leaves the handle recycled, so the caller has nothing left to free.
            assertTrue(handle.isRecycled());
        }
        // a missing file fails to open as well
        try {
            // The path points at a file that was never created in the temporary folder.
            new GifInfoHandle().open(new File(tmp.getRoot(), "missing.gif").getAbsolutePath(), false);
            fail("a missing file opened");
        } catch (GifIOException expected) {
        }
    }
}
