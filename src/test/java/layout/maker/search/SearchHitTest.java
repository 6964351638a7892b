/*
 * Drives a search from the main screen through to the maker under Robolectric. A two-frame GIF is
 * written to the cache and served by the test server rule, and its URL becomes the image the
 * result page reports under the user's tap. Each step waits on a condition for the fragment the
 * previous step should open, so every assertion runs against a fragment that is already in place.
 * Before the maker opens, the choreographer is paused and the wait switches to
 * MakeGifFromPicturesTest.runUntil, so the preview's frames advance only as that helper moves the
 * clock.
 */
package layout.maker.search;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.ui.share.ItemDetailFragment;
import layout.maker.MakeGifFromPicturesTest;
import layout.maker.MyGifMakerFragment;
import layout.maker.ShadowGifViewUtils;
import layout.mydrawbles.GifTestFiles;

// The search from the main screen's search box: the user searches, taps an image on the result page,
// its detail page opens with the picture, and its maker button opens the maker on that picture.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class SearchHitTest {
    // Serves files to the app for the length of each test; putFile hands back the address the app
    // later loads the bytes from.
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    // Sends one synthetic touch at (10, 10) in the view's coordinates, with down time and event
    // time equal. The event comes from MotionEvent.obtain's pool, so it is recycled once
    // dispatched. Callers pair ACTION_DOWN with ACTION_UP so the view sees a whole tap.
    private static void touch(WebView view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTappedImageOpensItsDetailAndThenTheMaker() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        // A 40x30 GIF with two solid-colour frames of 100 ms each; the maker must later end up
        // holding exactly these two frames.
        File gif = GifTestFiles.write(new File(host.getCacheDir(), "cat.gif"), 40, 30,
                new int[]{0xFF0000, 0x0000FF}, new int[]{100, 100});
        // The bytes are read back from the written file, so the server hands out exactly what the
        // GIF writer produced.
        String imageUrl = server.putFile("cat.gif", Files.readAllBytes(gif.toPath()));
        FragmentManager fm = host.getSupportFragmentManager();

        // Tapping the search box puts the result fragment into R.id.container, but only after the
        // looper has run, hence the wait.
        host.findViewById(R.id.layout_search_customer).performClick();
        idleUntil(() -> fm.findFragmentById(R.id.container) instanceof MyCommonSearchResultFragment);
        MyCommonSearchResultFragment search = (MyCommonSearchResultFragment) fm.findFragmentById(R.id.container);
        // A height above zero shows the fragment was laid out, not merely added.
        assertTrue(search.getView().getHeight() > 0);
        search.searchInput.setText("cat");
        // The keyboard's search action submits the query; the page's last loaded URL must then end
        // with the query text.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebView page = search.getView().findViewById(R.id.baidu_search_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("cat"));

        // The page shows the image where the user taps.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        // The down and the up form the tap; the page answers it with the image hit-test result set
        // just above.
        touch(page, MotionEvent.ACTION_DOWN);
        touch(page, MotionEvent.ACTION_UP);
        // The detail opens in R.id.fragment_container, not R.id.container, and its GIF loads
        // later, so the wait holds until gifLoaded is also true.
        idleUntil(() -> fm.findFragmentById(R.id.fragment_container) instanceof ItemDetailFragment
                && ((ItemDetailFragment) fm.findFragmentById(R.id.fragment_container)).gifLoaded);
        ItemDetailFragment detail = (ItemDetailFragment) fm.findFragmentById(R.id.fragment_container);
        assertTrue(detail.gifLoaded);
        assertTrue(detail.getView().isShown());

        // The maker's preview plays without end: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        detail.getView().findViewById(R.id.maker_bt).performClick();
        // The maker is found by its "MakeGif" tag, and its project fills in later, so the wait
        // lasts until the project exists and holds both frames.
        MakeGifFromPicturesTest.runUntil(() -> fm.findFragmentByTag("MakeGif") != null && ((MyGifMakerFragment) fm.findFragmentByTag("MakeGif")).getProject() != null
                && ((MyGifMakerFragment) fm.findFragmentByTag("MakeGif")).getProject().getFrameCount() == 2);
        MyGifMakerFragment maker = (MyGifMakerFragment) fm.findFragmentByTag("MakeGif");
        // The tagged maker also occupies the main container, in place of the search page.
        assertSame(maker, fm.findFragmentById(R.id.container));
        // The maker holds the same URL the hit test reported, so the picture travelled from the
        // tap through the detail page.
        assertEquals(imageUrl, maker.emojiItem.hqImageUrl);
        assertNotNull(maker.getProject());
        assertEquals(2, maker.getProject().getFrameCount());
    }
}
