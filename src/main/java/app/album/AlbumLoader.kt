/*
 * A single entry point: a context in, media and load events out to a listener that may be null.
 */
package app.album

import android.content.Context
import app.collage.AlbumMediaListener

/**
 * Enumerates the device's pictures and videos and streams them to the listener.
 */
interface AlbumLoader {
    fun load(context: Context, listener: AlbumMediaListener?)
}
