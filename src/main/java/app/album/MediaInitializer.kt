/*
 * A singleton AlbumLoader that hands context and listener straight to
 * DeviceImageManager.startLoading.
 */
package app.album

import android.content.Context
import app.collage.AlbumMediaListener

object MediaInitializer : AlbumLoader {
    override fun load(context: Context, listener: AlbumMediaListener?) {
         DeviceImageManager.startLoading(context, listener)
    }
}
