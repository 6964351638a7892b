package layout.maker.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.album.MediaPickerFragment;
import app.gifdrawable.AssociatedAnimatedImageDrawable;
import layout.maker.MakeGifFromPicturesTest;
import layout.maker.ShadowGifViewUtils;
import layout.maker.gifedit.GifCompositorFragment;
import layout.mydrawbles.GifTestFiles;

// Job 8 of the maker: the main screen's "GIF merger" takes a background and a foreground GIF; the
// compositor lays one over the other; on the region screen a rectangle over the left half of the
// first frame keeps the foreground there; saving writes the composited GIF and shows the finish screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class CompositeGifTest {

    @Test
    public void aForegroundInARegionOfTheBackgroundIsSavedAsAGif() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        GifCompositorFragment compositor = openCompositor(host, new int[]{100, 100});
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> compositor.associatedDrawable != null
                && !compositor.getMasterIndexMap(compositor.getItemPath(0)).isEmpty()));
        // Before a region is drawn, the foreground shows in the default region, the middle half.
        AssociatedAnimatedImageDrawable preview = compositor.associatedDrawable;
        Bitmap shown = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        preview.seekToFrame(shown, 0);
        assertTrue(Color.blue(shown.getPixel(20, 15)) > 0);
        assertEquals(0xFFFF0000, shown.getPixel(2, 2));
        compositor.getView().findViewById(R.id.selectregion).performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> top(host) instanceof CalveRelFragment));
        CalveRelFragment region = (CalveRelFragment) top(host);
        MySelectRegionView regionView = region.regionView;
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> regionView.getCurrentUndoManager() != null && regionView.getWidth() > 0));
        drawLeftHalfAndSave(host, compositor, region);

        // First frame: the foreground (blue) in the left half, the background (red) in the right;
        // the second frame had no region drawn, so it shows the background (green) alone.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(MakeGifFromPicturesTest.finishScreen(host).item.mdImageUrl))) {
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0), second = reader.read(1);
            int fw = first.getWidth(), fh = first.getHeight();
            assertEquals(0x0000FF, first.getRGB(fw / 4, fh / 2) & 0xFFFFFF);
            assertEquals(0xFF0000, first.getRGB(fw * 3 / 4, fh / 2) & 0xFFFFFF);
            assertEquals(0x00FF00, second.getRGB(fw / 4, fh / 2) & 0xFFFFFF);
        } finally {
            reader.dispose();
        }
    }

    // A foreground of four frames over a background of two: the region screen lists four frames, two
    // on each background frame. Going to the second frame with nothing drawn on the first, a rectangle
    // drawn there keeps the foreground in its left half; the other frames show the background alone.
    @Test
    public void aRegionDrawnOnTheSecondFrameOfABackgroundFrameIsSaved() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        GifCompositorFragment compositor = openCompositor(host, new int[]{50, 50, 50, 50});
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> compositor.associatedDrawable != null
                && compositor.getMasterIndexMap(compositor.getItemPath(0)).size() == 4));
        compositor.getView().findViewById(R.id.selectregion).performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> top(host) instanceof CalveRelFragment));
        CalveRelFragment region = (CalveRelFragment) top(host);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> region.regionView.getCurrentUndoManager() != null
                && region.regionView.getWidth() > 0 && region.thumbRecycler.getChildCount() == 4));
        View second = region.thumbRecycler.getChildAt(1);
        assertTrue(second.isShown());
        second.performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> region.currentFrame == 1));
        drawLeftHalfAndSave(host, compositor, region);

        // each frame's colour left and right of the middle
        int[][] expected = {{0xFF0000, 0xFF0000}, {0x0000FF, 0xFF0000}, {0x00FF00, 0x00FF00}, {0x00FF00, 0x00FF00}};
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(MakeGifFromPicturesTest.finishScreen(host).item.mdImageUrl))) {
            reader.setInput(in);
            assertEquals(4, reader.getNumImages(true));
            for (int i = 0; i < 4; i++) {
                BufferedImage frame = reader.read(i);
                int fw = frame.getWidth(), fh = frame.getHeight();
                // every pixel but those of the rectangle's soft right edge, at the middle
                for (int y = 0; y < fh; y++) {
                    for (int x = 0; x < fw; x++) {
                        if (x < fw * 7 / 16) {
                            assertEquals("frame " + i + " at " + x + "," + y, expected[i][0], frame.getRGB(x, y) & 0xFFFFFF);
                        } else if (x >= fw * 9 / 16) {
                            assertEquals("frame " + i + " at " + x + "," + y, expected[i][1], frame.getRGB(x, y) & 0xFFFFFF);
                        }
                    }
                }
            }
        } finally {
            reader.dispose();
        }
    }

    /**
     * From the main screen's "GIF merger": a background of a red and a green 100 ms frame, and a blue
     * foreground of frames of the given lengths, both picked; the compositor they open.
     */
    private static GifCompositorFragment openCompositor(SelviLioMainActivity host, int[] fgDelays) throws Exception {
        int[] fgColors = new int[fgDelays.length];
        Arrays.fill(fgColors, 0x0000FF);
        File bg = GifTestFiles.write(new File(host.getCacheDir(), "bg.gif"), 40, 30,
                new int[]{0xFF0000, 0x00FF00}, new int[]{100, 100});
        File fg = GifTestFiles.write(new File(host.getCacheDir(), "fg.gif"), 40, 30, fgColors, fgDelays);
        MainScreen.tap(host, R.string.gif_merger);
        ShadowChoreographer.setPaused(true); // the previews play without end: frames run only as the clock moves
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> top(host) instanceof AddCompositorImageFragment));
        AddCompositorImageFragment add = (AddCompositorImageFragment) top(host);
        pick(host, add.bgLayout, bg);
        pick(host, add.foregroundLayout, fg);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> add.nextButton.getVisibility() == View.VISIBLE));
        add.nextButton.performClick();

        assertTrue(MakeGifFromPicturesTest.runUntil(() -> top(host) instanceof GifCompositorFragment));
        return (GifCompositorFragment) top(host);
    }

    /**
     * On the region screen, a rectangle over the left half of the frame shown, saved; back in the
     * compositor, which renders the foreground again through the region's mask, the GIF is saved and
     * the finish screen shows.
     */
    private static void drawLeftHalfAndSave(SelviLioMainActivity host, GifCompositorFragment compositor, CalveRelFragment region) throws Exception {
        MySelectRegionView regionView = region.regionView;
        regionView.startSharpMode(MySelectRegionView.eSelectSharpType.Rectangle);
        float w = region.displaySize.width, h = region.displaySize.height;
        touch(regionView, MotionEvent.ACTION_DOWN, 0, 0);
        touch(regionView, MotionEvent.ACTION_MOVE, w / 2, h);
        touch(regionView, MotionEvent.ACTION_UP, w / 2, h);
        region.getView().findViewById(R.id.save).performClick();

        assertTrue(MakeGifFromPicturesTest.runUntil(() -> top(host) == compositor));
        AssociatedAnimatedImageDrawable preview = compositor.associatedDrawable;
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> {
            synchronized (preview.lock) {
                AssociatedAnimatedImageDrawable.SlaveInfo slave = preview.findSlave(compositor.getItemPath(0));
                return slave != null && slave.masks != null;
            }
        }));
        compositor.getView().findViewById(R.id.save).performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> MakeGifFromPicturesTest.finishScreen(host) != null));
    }

    private static Fragment top(SelviLioMainActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a slot, picks the file in the picker that opens and goes back. */
    private static void pick(SelviLioMainActivity host, View slot, File file) throws Exception {
        slot.performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> top(host) instanceof MediaPickerFragment));
        ((MediaPickerFragment) top(host)).getConfig().finishSelection(
                new ArrayList<>(Collections.singletonList(new ItemIsStringOrVideo(file.getPath(), false))));
        host.getSupportFragmentManager().popBackStackImmediate();
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
