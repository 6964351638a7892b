/*
 * UI-thread callbacks that an album media loader calls at load start, with each Vector of ready
 * album media, and at load end.
 */
package app.collage;

import androidx.annotation.UiThread;

import com.elrirel.data.album.IAlbumMedia;

import java.util.Vector;

public interface AlbumMediaListener {
    @UiThread
    void onLoadStart();

    @UiThread
    void onMediaReady(Vector<IAlbumMedia> medias);

    @UiThread
    void onLoadEnd();
}
