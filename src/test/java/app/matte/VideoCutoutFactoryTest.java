/*
 * Encodes a two-frame 64x64 GIF, opens it through the main screen's cut-out entry and the media
 * picker, runs the one-key cut-out and saves the result as a GIF. It then decodes the saved file
 * with ImageIO and checks pixels frame by frame. The second test first replaces frame 0 through
 * the matte editor, and waits until GifFrameCache holds that frame under the cutout's cache key
 * before saving. saveAsGif waits for the success toast and takes the newest .gif in the save
 * directory.
 */
package app.matte;

import static app.matte.AlphaSourceTest.waitFor;
import static app.matte.AlphaSourceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.FileUtils;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.album.MediaPickerFragment;
import app.gifdrawable.GifEncoder;
import app.lorrelin.GifFrameCache;

// Job 3, frames: the main screen's cut-out entry takes a two-frame GIF to the frame cut-out screen; the one-key
// cut-out finds the subject in every frame and the result is saved as a GIF whose background is transparent;
// a frame edited and kept in the frame editor is saved as edited.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCutoutFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theSubjectOfEveryGifFrameIsCutOutToAGif() throws Exception {
        CutoutFragment cutout = openOnTwoFrameGif();
        assertEquals(2, cutout.getFrameCount());
        clickMenu(cutout, R.string.matte_cutout_people);
        Bitmap preview = cutout.videoDrawable.frameBitmap; // shows the cut-out frame, the spinner goes off
        // Polls both the loading flag and the preview bitmap's corner, and continues only once the
        // corner has turned transparent.
        waitUntil(() -> !cutout.isLoading() && Color.alpha(preview.getPixel(2, 2)) < 30);
        assertFalse(cutout.isLoading());
        // (36,32) lies inside the square in both frames: frame 1 covers x 16..43 and frame 2
        // covers x 24..51.
        assertEquals(0xFFD02020, preview.getPixel(36, 32));
        assertTrue(Color.alpha(preview.getPixel(2, 2)) < 30);
        BufferedImage[] frames = saveAsGif(cutout);
        assertEquals(2, frames.length);
        for (int i = 0; i < 2; i++) {
            // Masking with 0xFFFFFF drops the alpha byte so only the RGB is compared; alpha is
            // checked on its own in the next lines.
            assertEquals(0xD02020, frames[i].getRGB(36, 32) & 0xFFFFFF);
            assertTrue((frames[i].getRGB(2, 2) >>> 24) < 30);
            // x=20 is inside frame 1's square (16..43) but left of frame 2's square (24..51), so
            // it must be opaque in frame 0 and transparent in frame 1.
            assertEquals(i == 0, (frames[i].getRGB(20, 32) >>> 24) > 200); // each frame has its own mask
        }
    }

    @Test
    public void aFrameKeptFromTheFrameEditorIsSavedAsEditedAndTheOthersKeepTheOneKeyCutOut() throws Exception {
        CutoutFragment cutout = openOnTwoFrameGif();
        clickMenu(cutout, R.string.matte_cutout_people);
        clickMenu(cutout, R.string.matte_cutout_currentframe); // the first frame in the editor: mask inverted, kept
        MatteFragment editor = waitFor((SelviLioMainActivity) cutout.getActivity(), MatteFragment.class);
        waitUntil(() -> editor.getView() != null && !editor.loadingDialog.isShowing());
        editor.getView().findViewById(R.id.add).performClick();
        // Inverting the first frame's mask drops the square and keeps the white background in
        // frame 0.
        editor.viewStack.stack.peek().view.getView().findViewById(R.id.inverse).performClick();
        waitUntil(() -> !editor.loadingDialog.isShowing());
        editor.getView().findViewById(R.id.ok).performClick();
        // Keeping the edit stores the frame in GifFrameCache under the cutout's key. Polling for
        // frame 0 there ensures it is stored before the save reads it.
        waitUntil(() -> GifFrameCache.getInstance().loadFrame(cutout.getCacheKey(), 0) != null);
        BufferedImage[] frames = saveAsGif(cutout);
        assertTrue((frames[0].getRGB(36, 32) >>> 24) < 30);
        // Frame 0 now keeps its white background fully opaque and drops the square, while frame 1
        // still holds the one-key cut-out.
        assertEquals(0xFFFFFFFF, frames[0].getRGB(2, 2));
        assertEquals(0xFFD02020, frames[1].getRGB(36, 32));
        assertTrue((frames[1].getRGB(2, 2) >>> 24) < 30);
    }

    /** The main screen's cut-out entry on a GIF of a red square on white, moved 8 pixels in frame 2. */
    private CutoutFragment openOnTwoFrameGif() throws Exception {
        File gif = new File(tmp.getRoot(), "subject.gif");
        GifEncoder encoder = new GifEncoder(64, 64, gif.getAbsolutePath());
        // shift takes 0 and then 8, giving exactly two frames; each is added with a delay argument
        // of 100.
        for (int shift = 0; shift <= 8; shift += 8) {
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.WHITE);
            for (int y = 16; y < 48; y++) {
                for (int x = 16 + shift; x < 44 + shift; x++) {
                    frame.setPixel(x, y, 0xFFD02020);
                }
            }
            encoder.addFrame(frame, 100);
        }
        // finish follows the last addFrame, so the file is complete before the picker is given its
        // path.
        encoder.finish();
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.cutout);
        waitFor(main, MediaPickerFragment.class).getConfig()
                .finishSelection(Collections.singletonList(new ItemIsStringOrVideo(gif.getAbsolutePath(), false)));
        CutoutFragment cutout = waitFor(main, CutoutFragment.class);
        waitUntil(() -> cutout.getView() != null && !cutout.isLoading());
        return cutout;
    }

    private static void clickMenu(CutoutFragment cutout, int title) {
        ArrayList<View> entry = new ArrayList<>();
        // Finds the menu entry by its visible text and clicks the label's parent view rather than
        // the text view itself.
        cutout.getView().findViewsWithText(entry, cutout.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) entry.get(0).getParent()).performClick();
    }

    /** OK, save as GIF; the frames of the newest GIF of the save folder. */
    private static BufferedImage[] saveAsGif(CutoutFragment cutout) throws Exception {
        cutout.getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // OK opens a format dialog. Idling the looper makes that dialog the latest one, so its GIF
        // button can be clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.gif).performClick();
        // Saving runs asynchronously, so the success toast is the signal that the file has been
        // written.
        waitUntil(() -> cutout.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        File saved = null;
        for (File f : new File(FileUtils.getSaveDir(RuntimeEnvironment.getApplication())).listFiles((dir, name) -> name.endsWith(".gif"))) {
            // The >= comparison means a file listed later wins when two timestamps are equal, so a
            // file is still chosen when several saves share the same time.
            if (saved == null || f.lastModified() >= saved.lastModified()) saved = f;
        }
        assertNotNull(saved);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
            reader.setInput(in);
            // getNumImages(true) lets the reader scan the whole stream to count the frames.
            BufferedImage[] frames = new BufferedImage[reader.getNumImages(true)];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = reader.read(i);
            }
            return frames;
        }
    }
}
