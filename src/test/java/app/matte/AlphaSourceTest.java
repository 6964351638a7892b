/*
 * Tests the matte editor reached from the main screen's cut-out entry, and provides the waitUntil
 * and waitFor helpers that CutoutFragmentTest also uses. The first test builds a 64x64 white
 * picture with a red square, runs one-key matte, keeps the cut-out from the top of the editor's
 * view stack and saves. It then checks that the newest PNG in the save folder keeps the square and
 * makes a corner transparent. The second test picks a GIF that stops after its header and expects
 * the open-failure toast with the main screen left in place.
 */
package app.matte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.FileUtils;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.album.MediaPickerFragment;

// Job 3, one picture: the main screen's cut-out entry takes a still picture to the matte editor; the
// one-key matte finds the subject and the kept cut-out is saved as a PNG with the background gone.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlphaSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aStillPictureIsCutOutToAPng() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // The square covers 16..47 in both directions, so (32, 32) is inside it and (2, 2) is
        // white background.
        for (int y = 16; y < 48; y++) {
            for (int x = 16; x < 48; x++) {
                picture.setPixel(x, y, 0xFFD02020);
            }
        }
        File png = tmp.newFile("subject.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.cutout);
        MediaPickerFragment picker = waitFor(main, MediaPickerFragment.class);
        picker.getConfig().finishSelection(Collections.singletonList(new ItemIsStringOrVideo(png.getAbsolutePath(), false)));
        MatteFragment editor = waitFor(main, MatteFragment.class);
        // The one-key button is only pressed once the picture has loaded and the loading dialog
        // has closed.
        waitUntil(() -> editor.getView() != null && !editor.loadingDialog.isShowing());
        editor.getView().findViewById(R.id.onekeycontainer).performClick();
        // The one-key result is pushed onto the editor's view stack; waits for an entry and for
        // loading to end.
        waitUntil(() -> editor.viewStack.size() > 0 && !editor.loadingDialog.isShowing());
        // The cut-out button of the top stack entry keeps that result.
        editor.viewStack.stack.peek().view.getView().findViewById(R.id.cutout).performClick();
        waitUntil(() -> !editor.loadingDialog.isShowing());
        editor.getView().findViewById(R.id.ok).performClick();
        // The save-ok toast marks the end of the save.
        waitUntil(() -> main.getString(R.string.save_ok).equals(ShadowToast.getTextOfLatestToast()));

        File saved = null; // the newest PNG of the save folder
        // Picks the most recently modified PNG. With >=, a later file with an equal time replaces
        // an earlier one.
        for (File f : new File(FileUtils.getSaveDir(main)).listFiles((dir, name) -> name.endsWith(".png"))) {
            if (saved == null || f.lastModified() >= saved.lastModified()) saved = f;
        }
        assertNotNull(saved);
        Bitmap cutOut = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(0xFFD02020, cutOut.getPixel(32, 32));
        // The background must be nearly transparent: alpha below 30 of 255.
        assertTrue(Color.alpha(cutOut.getPixel(2, 2)) < 30);
    }

    @Test
    public void aGifCutShortShowsTheOpenFailureToast() throws Exception {
        File cut = tmp.newFile("cut.gif"); // a download that stopped after the GIF header
        // Only the six header bytes are written.
        Files.write(cut.toPath(), "GIF89a".getBytes(StandardCharsets.US_ASCII));
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.cutout);
        MediaPickerFragment picker = waitFor(main, MediaPickerFragment.class);
        picker.getConfig().finishSelection(Collections.singletonList(new ItemIsStringOrVideo(cut.getAbsolutePath(), false)));
        String failure = main.getString(R.string.msg_open_media_failure);
        waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The view pager being shown means the failure left the main screen in place.
        assertTrue(main.findViewById(R.id.viewpager).isShown()); // the main screen is still there
    }

    /** Runs the main looper until done holds, for at most about fifteen seconds (the cut-out tests share it). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling and 50 ms sleeps. On timeout it returns without failing, so
        // callers must assert afterwards. The last idle runs work posted by the final round.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Fragment> T waitFor(FragmentActivity main, Class<T> type) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals; the
        // last matching fragment in the list wins.
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) found[0] = f;
            }
            return found[0] != null;
        });
        // On timeout the failure message is the fragment's class name.
        assertNotNull(type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }
}
