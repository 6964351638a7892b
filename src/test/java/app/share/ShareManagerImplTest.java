/*
 * Drives the share flow through real screens. It starts the main screen, picks the crop-GIF tool,
 * passes a generated GIF to the media picker's finish action, accepts the cropper's OK, waits for
 * the result page and presses its "more" share entry. The activity's Robolectric shadow captures
 * the chooser started for result, and the test unwraps it to check the inner send intent. The
 * zh-rCN qualifier matters because the share entry is found by its Chinese label.
 */
package app.share;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.album.MediaPickerFragment;
import com.cropper.CropFragment;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import layout.mydrawbles.GifTestFiles;
import layout.maker.MyCustomFinishFragment;

// Share a result: in a Chinese UI the main screen's crop tool saves its GIF to the result page with the
// share row; "more" goes through the share manager the Application hands out, which saves the GIF into
// the album and opens the system share sheet with the album copy.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"}, qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareManagerImplTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test so no file roots carry over from an earlier test in the same run.
        DataTestApp.forgetFileRoots();
    }

    @Test
    public void sharesGifThroughAlbumToSystemSheet() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        // Writes a small test GIF into the cache to serve as the picked file.
        File gif = GifTestFiles.write(new File(host.getCacheDir(), "crop.gif"), 40, 20, new int[]{0xFF0000, 0x0000FF}, new int[]{100, 100});
        MainScreen.tap(host, R.string.tools_crop_gif);
        ((MediaPickerFragment) host.getSupportFragmentManager().findFragmentById(R.id.container)).getConfig().getFinishAction()
                .onResult(new ArrayList<>(Collections.singletonList(new ItemIsStringOrVideo(gif.getPath(), false))));
        // After the picker's finish action has been called directly with one item (the GIF path,
        // flag false), 100 ms of looper time lets the cropper open.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by the text of Android's own OK string, inside the cropper's
        // view.
        host.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG).getView()
                .findViewsWithText(ok, host.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick(); // crops as it is
        ArrayList<View> more = new ArrayList<>();
        // The result page lays out its share row later, so the wait needs both the fragment swap
        // and a matching label; findMore appends to the same list on every try, so more.get(0) is
        // the first match found.
        idleUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyCustomFinishFragment
                && findMore(host, more));
        View button = more.get(0);
        // The matched label sits inside a clickable row, so the walk climbs parents until one has
        // a click listener.
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        // The chooser starts only after the album save, so the test peeks until an activity
        // started for result shows up.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);

        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(shared);
        // An authority of media means the stream points at the MediaStore copy rather than the
        // cache file.
        assertEquals("media", shared.getAuthority());
    }

    /** The result page's "more" share button (the system share sheet), once its row is laid out. */
    private static boolean findMore(SelviLioMainActivity host, ArrayList<View> found) {
        host.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewsWithText(found, "更多", View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
