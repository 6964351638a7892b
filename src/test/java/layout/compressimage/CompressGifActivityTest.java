/*
 * Compresses a GIF through the compress screen and checks what reaches the album. A test content
 * provider stands in for the media store; each test builds a four-frame, 40 by 20 GIF in a
 * temporary folder. The helpers open the screen from an intent and poll until the picture is
 * loaded, move a slider by touch at the pixel of a progress value, and tap OK and poll until both
 * the finish fragment and an album row are there. The first test goes through the main screen and
 * the picker; the others open the screen directly on a file path.
 */
package layout.compressimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.album.MediaPickerFragment;
import app.maker.ItemDetailFragment;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.AlbumTestProvider;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowToast;

import layout.mydrawbles.GifInfoHandle;
import layout.mydrawbles.GifTestFiles;

// Job 6: compress a GIF: the main screen's compress entry, the GIF picked, its compress screen: the user
// moves both sliders quickly, the size slider last to half, and saves; the one smaller GIF goes to the album
// and the finish screen opens.
// Then the branches it rests on: nothing to do with the sliders untouched, frames dropped by the frame slider,
// a still picture.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressGifActivityTest {
    // Files made here are deleted after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Set by open and used by every helper that follows.
    private CompressGifActivity screen;
    private File gif;

    /** The album and a GIF of four 100 ms frames. */
    @Before
    public void makeGif() throws Exception {
        // Registered under the media store's authority, so the album rows and files the screen
        // saves land in AlbumTestProvider.
        Robolectric.setupContentProvider(AlbumTestProvider.class, MediaStore.AUTHORITY);
        // A 40 by 20 GIF of four 100 ms frames, one colour each.
        gif = GifTestFiles.write(tmp.newFile("four.gif"), 40, 20,
                new int[]{0xff0000, 0x00ff00, 0x0000ff, 0xffffff}, new int[]{100, 100, 100, 100});
    }

    /** The screen on the file, as the main screen starts it (the path as "url"). */
    private void open(File file) throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), CompressGifActivity.class).putExtra("url", file.getAbsolutePath()));
    }

    /** The screen for the intent, once the picture is loaded. */
    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(CompressGifActivity.class, intent).setup().get();
        // compressedSize stays 0 until the picture is loaded; at most 100 rounds of 20 ms, about
        // two seconds.
        for (int i = 0; i < 100 && screen.compressedSize == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Thread.sleep(20); // the sliders' listeners come last
    }

    private void slide(int barId, int progress) {
        slide((SeekBar) screen.findViewById(barId), progress);
    }

    /** The user puts a finger on the bar where the given progress is, and lifts it. */
    public static void slide(SeekBar bar, int progress) {
        // Maps progress onto the track between the paddings; with width 300, paddings 10 and max
        // 8, progress 4 gives 10 + 280 * 4 / 8 = 150. Dividing by a float keeps the fraction.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same x, 10 ms apart, so the bar jumps to that progress and
        // reports it on release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Taps OK and waits for the finish screen and the album; the GIF saved there, or null. */
    private File save() throws Exception {
        screen.findViewById(R.id.btn_ok).performClick();
        // At most 200 rounds of 20 ms, until both the finish fragment and an album row are
        // present.
        for (int i = 0; i < 200 && !(finishScreen() instanceof ItemDetailFragment && !AlbumTestProvider.rows.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Returns the first file the provider holds, or null when nothing was saved.
        return AlbumTestProvider.files.isEmpty() ? null : AlbumTestProvider.files.values().iterator().next();
    }

    private Fragment finishScreen() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.compress_fragment_container);
    }

    @Test
    public void halvesTheSizeBySliderAndOpensTheFinishScreen() throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.tools_compress);
        ((MediaPickerFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getConfig()
                .finishSelection(Collections.singletonList(new ItemIsStringOrVideo(gif.getAbsolutePath(), false)));
        // The picker's selection starts the compress screen, which is opened from that recorded
        // intent.
        open(shadowOf(main).getNextStartedActivity());
        // Quick moves of both sliders, each starting an encode that the next one supersedes.
        slide(R.id.size_seekbar, 7);
        slide(R.id.framenumber_seekbar, 1);
        slide(R.id.framenumber_seekbar, 3);
        slide(R.id.size_seekbar, 4); // 50 %
        File saved = save();

        assertTrue(String.valueOf(finishScreen()), finishScreen() instanceof ItemDetailFragment);
        // Superseded encodes must not save: exactly one row reaches the album.
        assertEquals(1, AlbumTestProvider.rows.size());
        BufferedImage first = ImageIO.read(saved);
        assertEquals(20, first.getWidth());
        // Half of 40 by 20 gives 20 by 10.
        assertEquals(10, first.getHeight());
        // The saved GIF must be smaller than the original file.
        assertTrue(saved.length() < gif.length());
    }

    @Test
    public void untouchedSlidersSaveNothingAndTheFrameSliderKeepsTheLength() throws Exception {
        open(gif);
        // With both sliders untouched there is nothing to compress, so OK only shows a toast.
        screen.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // No finish fragment is added in this case.
        assertNull(finishScreen());
        assertEquals(screen.getString(R.string.nocompress), ShadowToast.getTextOfLatestToast());

        slide(R.id.framenumber_seekbar, 1); // half of the four frames
        File saved = save();

        GifInfoHandle handle = new GifInfoHandle();
        handle.open(saved.getAbsolutePath(), false);
        assertEquals(2, handle.getNumberOfFrames());
        // Two frames of 200 ms keep the GIF's length at 400 ms, the same as four of 100 ms.
        assertArrayEquals(new int[]{200, 200}, handle.getFrameDurations());
        // The size slider was not moved, so the width stays 40.
        assertEquals(40, handle.getWidth());
        // Releases the handle once its values are read.
        handle.recycle();
    }

    @Test
    public void aStillPictureHasNoFrameRowNorTargetEntryAndShrinksBySize() throws Exception {
        // A 40 by 20 still PNG; one red pixel keeps it from being all black.
        File png = tmp.newFile("still.png");
        BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 0xff0000);
        ImageIO.write(picture, "png", png);
        open(png);
        // A still picture hides both the frame row and the target entry.
        assertEquals(View.GONE, screen.findViewById(R.id.framenumberlayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.compress_target_entry).getVisibility());

        slide(R.id.size_seekbar, 4); // 50 %
        File saved = save();

        assertTrue(String.valueOf(finishScreen()), finishScreen() instanceof ItemDetailFragment);
        BufferedImage result = ImageIO.read(saved);
        // The still picture halves the same way: 20 by 10.
        assertEquals(20, result.getWidth());
        assertEquals(10, result.getHeight());
    }
}
