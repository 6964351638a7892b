/*
 * Describes one album item, an image or a video, with its metadata, a stream of its bytes,
 * thumbnail drawing that takes a CancelFlag, and the albums it belongs to.
 */
package com.elrirel.data.album

import android.widget.ImageView
import com.elrirel.utils.CancelFlag
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

interface IAlbumMedia {
    val time: Date
    val id: Int
    val isVideo: Boolean
    val mediaExt: String
    @get:Throws(IOException::class)
    val fileStream: InputStream
    fun drawThumb(iv: ImageView,cancelToken:CancelFlag)
    fun drawThumbOrFirstFrameOfGif(iv: ImageView,cancelToken:CancelFlag)
    fun onlyShowStaticPreviewBecauseTooBig():Boolean
    fun containAlubmName(name:String?):Boolean
    val albums: Set<String>
    @Throws(IOException::class)
    fun copyToDst(dst: OutputStream)
    val uniqueStr: String
    /**
     * Exact, case-sensitive comparison, so an extension stored as "GIF" or "WEBP" gives false.
     */
    fun isGifOrWebp():Boolean{
        return mediaExt=="gif" || mediaExt=="webp"
    }
}
