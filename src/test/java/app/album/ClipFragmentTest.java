/*
 * Drives video trimming end to end on the main screen, with MediaPickerFragmentTest's provider and
 * scripted metadata. openPicker waits until the picker lists a video. openClip opens the clip
 * screen and returns its controls, and each test moves or keeps the range and closes the screen.
 * confirm hands the selection to the maker, which picked reads back.
 */
package app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.elrirel.R;
import com.elrirel.data.album.IAlbumMedia;
import com.elrirel.data.album.PhoneAlbum;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.maker_entity.VideoToGifItem;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import layout.maker.MyGifMakerFragment;

// Job 4: trim a video. A video picked in the album picker of the main screen's quick start (trimming on)
// opens the clip screen; the user moves the start and saves; the trimmed range comes back into the picker's
// selection, which goes on to the maker. The host's retriever is Robolectric's: the test gives it the video's metadata.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class ClipFragmentTest {
    // Set in openPicker before each test; video stays null only if no album lists a video within
    // the wait.
    private SelviLioMainActivity host;
    private MediaPickerFragment picker;
    private IAlbumMedia video;

    /** The main screen, its quick start's picker (trimming on) and the album's video. */
    @Before
    public void openPicker() throws Exception {
        // Registers the Album provider under the MediaStore authority, so the picker's queries
        // return its one picture and one video.
        Robolectric.setupContentProvider(MediaPickerFragmentTest.Album.class, MediaStore.AUTHORITY);
        host = MainScreen.start();
        MainScreen.tap(host, R.string.tools_quick_start);
        picker = (MediaPickerFragment) host.getSupportFragmentManager().findFragmentById(host.getContainerFragmentId());
        // Albums load in the background, so this polls up to 100 times, 50 ms apart, until a video
        // turns up, iterating a copy of the album list each time.
        for (int i = 0; i < 100 && video == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (PhoneAlbum album : new ArrayList<>(picker.getAlbumList())) {
                for (IAlbumMedia media : album.getAlbumPhotos()) {
                    // Keeps the last video seen; a picture leaves the current choice unchanged.
                    video = media.isVideo() ? media : video;
                }
            }
        }
    }

    /** Gives the host's retriever the video's length, then picks it: the clip screen's bars and buttons. */
    private List<View> openClip(String durationMs) {
        String uri = ((MediaItemAndroid11) video).getUri().toString();
        // Robolectric's retriever only returns metadata registered for the uri, so the duration
        // and the 640 by 360 size must be added before the clip screen reads them.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        picker.startVideoTrim(video);
        // Advances the clock by 100 ms instead of only running pending tasks, so delayed layout
        // work also finishes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the clip screen is laid out
        List<View> views = new ArrayList<>();
        // collect keeps layout order, which gives the fixed indices the tests rely on.
        collect(clip().getBinding().timeLine, views);
        return views; // start bar, end bar, cancel, OK
    }

    /** Confirms the picker's selection. The maker it opens plays its preview without end: frames run only as the clock moves. */
    private void confirm() {
        // Pausing lets idleMainLooper return instead of stepping through preview frames forever.
        ShadowChoreographer.setPaused(true);
        picker.confirmSelection();
        ShadowLooper.idleMainLooper();
    }

    /** What the picker handed on: the items the maker opens with. */
    private List<ItemIsStringOrVideo> picked() {
        // The maker is found by its tag; null means the selection never opened it, and picked then
        // returns an empty list.
        MyGifMakerFragment maker = (MyGifMakerFragment) host.getSupportFragmentManager().findFragmentByTag("MakeGif");
        return maker == null ? Collections.emptyList() : maker.mediaItems;
    }

    private ClipFragment clip() {
        ClipFragment clip = null;
        // Keeps the last ClipFragment in the manager's list, or null once the clip screen has
        // closed.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            clip = f instanceof ClipFragment ? (ClipFragment) f : clip;
        }
        return clip;
    }

    @Test
    public void trimsAPickedVideoIntoTheSelection() throws Exception {
        List<View> views = openClip("3000");
        SeekBar start = (SeekBar) views.get(0);
        // The tap lands at a third of the track: left padding plus a third of the width between
        // the paddings. On a 3000 ms video that puts the start near 1000 ms.
        tap(start, start.getPaddingLeft() + (start.getWidth() - start.getPaddingLeft() - start.getPaddingRight()) / 3f);
        views.get(3).performClick(); // OK
        ShadowLooper.idleMainLooper();

        assertNull(clip());
        confirm();
        assertEquals(1, picked().size());
        VideoToGifItem item = picked().get(0).getVideoToGifItem();
        assertEquals(((MediaItemAndroid11) video).getUri().toString(), item.mRawVideoPath);
        // The window from 800 to 1200 ms around 1000 allows for imprecision in the tap position.
        assertTrue("start " + item.beginTime, item.beginTime > 800 && item.beginTime < 1200);
        // The end bar was not moved, so the end stays at the full 3000 ms length.
        assertEquals(3000, item.endTime);
        // The width comes from the 640 registered in openClip.
        assertEquals(640, item.width);
    }

    @Test
    public void cancelKeepsNothingAndTheRangeStopsAt180Seconds() throws Exception {
        // Index 2 is cancel; this 200000 ms video is longer than the range cap.
        openClip("200000").get(2).performClick(); // cancel
        ShadowLooper.idleMainLooper();
        assertNull(clip());
        // With nothing selected no maker opens, so picked returns empty.
        picker.confirmSelection(); // nothing was selected: the picker asks for one at least
        assertTrue(picked().isEmpty());

        // Index 3 is OK; this second openClip registers the same metadata again.
        openClip("200000").get(3).performClick(); // OK on the range the screen starts with
        ShadowLooper.idleMainLooper();
        confirm();
        VideoToGifItem item = picked().get(0).getVideoToGifItem();
        assertEquals(0, item.beginTime);
        // The screen's first range stops at 180000 ms, although the video runs 200000 ms.
        assertEquals(180_000, item.endTime);
    }

    private static void collect(View view, List<View> out) {
        // Walks depth first in child order and keeps only SeekBar and Button views.
        if (view instanceof SeekBar || view instanceof Button) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger put down and lifted on the bar at x. */
    private static void tap(View bar, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch is centred vertically on the bar; down and up are 10 ms apart, with no
        // modifier keys.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
