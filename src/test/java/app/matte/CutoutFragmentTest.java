/*
 * Runs the main screen's watermark tool on a PNG and on a two-frame GIF built from the same 32x32
 * picture: solid BACKGROUND with a white 8x8 block at 12..19. removeWatermark picks the file,
 * waits for CutoutFragment, opens the watermark entry and paints a 10x10 mask over the block. It
 * then confirms, saves (choosing GIF in the dialog when there are several frames) and returns the
 * newest saved file with the given extension. The tests check that a pixel inside the former block
 * and a corner both hold the background colour in every frame.
 */
package app.matte;

import static app.matte.AlphaSourceTest.waitFor;
import static app.matte.AlphaSourceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.FileUtils;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.album.MediaPickerFragment;
import app.gifdrawable.GifEncoder;

// Job 4: the main screen's watermark tool on a picture and on a two-frame GIF; the watermark is painted over,
// and the picture (a PNG) or every frame of the GIF is saved with the watermark filled from its surroundings.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutFragmentTest {
    // RGB only: Bitmap checks OR in full alpha, and ImageIO checks mask the alpha away with
    // 0xFFFFFF.
    private static final int BACKGROUND = 0x3366CC;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thePaintedWatermarkIsRemovedFromTheSavedPicture() throws Exception {
        File saved = removeWatermark(watermarked(), 1, ".png");
        Bitmap cleaned = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // (16, 16) was inside the white block, and (2, 2) was always background.
        assertEquals(0xFF000000 | BACKGROUND, cleaned.getPixel(16, 16));
        assertEquals(0xFF000000 | BACKGROUND, cleaned.getPixel(2, 2));
    }

    @Test
    public void thePaintedWatermarkIsRemovedFromEveryFrameOfTheSavedGif() throws Exception {
        File saved = removeWatermark(watermarkedGif(), 2, ".gif");
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
            reader.setInput(in);
            // Both frames of the input survive the save.
            assertEquals(2, reader.getNumImages(true));
            for (int i = 0; i < 2; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(BACKGROUND, frame.getRGB(16, 16) & 0xFFFFFF);
                assertEquals(BACKGROUND, frame.getRGB(2, 2) & 0xFFFFFF);
            }
        }
    }

    /** The main screen's watermark tool on the input: the watermark painted over, OK; the newest saved file. */
    private File removeWatermark(File input, int frames, String ext) throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.remove_watermark);
        waitFor(main, MediaPickerFragment.class).getConfig()
                .finishSelection(Collections.singletonList(new ItemIsStringOrVideo(input.getAbsolutePath(), false)));
        CutoutFragment cutout = waitFor(main, CutoutFragment.class);
        waitUntil(() -> cutout.getView() != null && !cutout.loadingDialog.isShowing());
        // The editor must have loaded as many frames as the input holds.
        assertEquals(frames, cutout.getFrameCount());
        assertEquals(PixelFormat.OPAQUE, cutout.getView().getBackground().getOpacity()); // the picker doesn't show through

        ArrayList<View> entry = new ArrayList<>();
        // The entry is found by its label text, and the click goes to the label's parent.
        cutout.getView().findViewsWithText(entry, main.getString(R.string.watermark_remove), View.FIND_VIEWS_WITH_TEXT);
        ((View) entry.get(0).getParent()).performClick();
        WatermarkMaskEditor marker = waitFor(main, WatermarkMaskEditor.class);
        // Paints 11..20, one pixel beyond the 12..19 block on every side, so the mask covers the
        // block's edges.
        for (int y = 11; y <= 20; y++) {
            for (int x = 11; x <= 20; x++) {
                marker.paintAt(x, y);
            }
        }
        // Confirms the mask; the removal runs behind the loading dialog.
        marker.finish(true);
        waitUntil(() -> !cutout.loadingDialog.isShowing());
        cutout.getView().findViewById(R.id.ok).performClick();
        // Multi-frame input opens a format dialog before saving, so its first item is clicked.
        if (frames > 1) {
            ShadowLooper.idleMainLooper();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // save as GIF
        }
        waitUntil(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));

        File saved = null; // the newest file of the save (or temporary) folder
        // Searches both the save folder and the temporary folder; a missing folder, where
        // listFiles gives null, counts as empty.
        for (String dir : new String[]{FileUtils.getSaveDir(main), FileUtils.getTempDir(main)}) {
            File[] files = new File(dir).listFiles((d, name) -> name.endsWith(ext));
            for (File f : files == null ? new File[0] : files) {
                if (saved == null || f.lastModified() >= saved.lastModified()) saved = f;
            }
        }
        assertNotNull(saved);
        return saved;
    }

    /** A picture with a white 8x8 watermark in the middle. */
    private static Bitmap watermarkedFrame() {
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF000000 | BACKGROUND);
        for (int y = 12; y < 20; y++) {
            for (int x = 12; x < 20; x++) {
                picture.setPixel(x, y, Color.WHITE);
            }
        }
        return picture;
    }

    /** The watermarked picture as a PNG file. */
    private File watermarked() throws Exception {
        File out = tmp.newFile("marked.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            watermarkedFrame().compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** A two-frame GIF (made with the app's own encoder) with a white 8x8 watermark in the middle. */
    private File watermarkedGif() throws Exception {
        Bitmap frame = watermarkedFrame();
        File out = new File(tmp.getRoot(), "marked.gif");
        // The encoder is given the frame size and the output path; finish completes the file.
        GifEncoder encoder = new GifEncoder(32, 32, out.getAbsolutePath());
        encoder.addFrame(frame, 100);
        // The pixel is changed after the first frame was added, so the second frame differs at
        // (31, 31), away from the block and from the pixels the tests check.
        frame.setPixel(31, 31, Color.BLACK); // the frames differ away from the watermark
        encoder.addFrame(frame, 100);
        encoder.finish();
        return out;
    }
}
