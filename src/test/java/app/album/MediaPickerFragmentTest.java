/*
 * Checks the picker's album grouping against a provider registered for the MediaStore authority
 * that serves two fixed files. The test waits for the asynchronous load, sums the counts of the
 * all-media albums, and checks that a Camera album holds both files.
 */
package app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrirel.R;
import com.elrirel.data.album.PhoneAlbum;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// Job 3: the album picker, as the main screen's quick start opens it, loads the device's pictures and
// videos from MediaStore into its albums: one of each type, and their folder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class MediaPickerFragmentTest {

    /** The device's files table (Robolectric has no MediaStore): one picture and one video in "Camera". */
    public static class Album extends ContentProvider {
        /**
         * Returning true reports the provider ready; there is nothing to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection. The uri, selection, arguments and sort are
            // ignored, so every query returns both rows in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Row 1 is the picture and row 2 the video, both in the Camera bucket.
            cursor.addRow(row(projection, 1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/gif", "a.gif"));
            cursor.addRow(row(projection, 2, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", "b.mp4"));
            return cursor;
        }

        /**
         * Fills each projected column by looking its name up in the map; a column not listed here
         * gets null.
         */
        private static Object[] row(String[] projection, long id, int type, String mime, String name) {
            Map<String, Object> values = new HashMap<>();
            values.put(MediaStore.Files.FileColumns._ID, id);
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
            // The dates differ by the id, so the video is one second newer than the picture.
            values.put(MediaStore.Files.FileColumns.DATE_ADDED, 1700000000L + id);
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Files.FileColumns.SIZE, 1000L);
            values.put(MediaStore.Files.FileColumns.TITLE, name);
            // Both files get a duration and a bucket, even the picture.
            values.put(MediaStore.MediaColumns.DURATION, 2000);
            values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera");
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = values.get(projection[i]);
            }
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves queries: writes change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksPicturesAndVideosFromTheDeviceAlbum() throws Exception {
        // Registered before the activity starts, so the first load already reads this provider.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.tools_quick_start);
        MediaPickerFragment picker = (MediaPickerFragment) main.getSupportFragmentManager().findFragmentById(main.getContainerFragmentId());
        // Polls up to 100 times, 50 ms apart, while fewer than three albums are listed.
        for (int i = 0; i < 100 && picker.getAlbumList().size() < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        // Three albums are expected from two files in one folder.
        assertEquals(3, picker.getAlbumList().size());
        int pictures = 0, videos = 0;
        boolean camera = false;
        for (PhoneAlbum album : picker.getAlbumList()) {
            // Only isAll albums are summed, so the files also counted in Camera are not counted
            // twice.
            pictures += album.isAll() ? album.picNumber : 0;
            videos += album.isAll() ? album.videoNumber : 0;
            // Camera must hold both the picture and the video.
            camera |= "Camera".equals(album.getName()) && album.getAllPhotoCount() == 2;
        }
        assertEquals(1, pictures);
        assertEquals(1, videos);
        assertTrue(camera);
    }
}
