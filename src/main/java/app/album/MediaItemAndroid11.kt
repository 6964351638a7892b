/*
 * Represents one device media entry addressed by a content Uri and serves its thumbnail and bytes
 * through the current activity's ContentResolver. drawThumb loads gif and webp through
 * MyImageManage and falls back to ContentResolver.loadThumbnail on failure. Other types, and
 * drawThumbOrFirstFrameOfGif, go straight to loadThumbnail through MyImageView.loadBitmap. Both
 * the cancelToken argument and the token handed to the loader lambda are checked, so a cancelled
 * request leaves the view alone. albums is a synchronized set read by containAlubmName.
 */
package app.album

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Size
import android.widget.ImageView
import androidx.annotation.RequiresApi
import com.elrirel.AppBootstrap
import com.elrirel.data.album.IAlbumMedia
import com.elrirel.mode.MyImageManage
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.FileUtils
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.Date
import layout.common.views.MyImageView
import thumb.ThumbSize

class MediaItemAndroid11(
    private val mediaId: Int,
    override var mediaExt: String,
    override val isVideo: Boolean,
    override val time: Date,
    val duration: Int,
    val name: String,
    val fileSize: Int,
    val uri: Uri,
    val title: String
) : IAlbumMedia {
    override val id: Int
        get() = mediaId
    /**
     * The decimal form of id; for example, id 42 gives "42".
     */
    override val uniqueStr: String
        get() = id.toString()
    override val albums: MutableSet<String> = Collections.synchronizedSet(hashSetOf())

    override fun containAlubmName(name: String?): Boolean {
        return albums.contains(name)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun drawThumb(iv: ImageView, cancelToken: CancelFlag) {
        // The match is exact and case-sensitive, so "GIF" goes down the static thumbnail path
        // below.
        if (mediaExt == "gif" || mediaExt == "webp") {
            MyImageManage.getInstance()
                .loadUriImage(uri, mediaExt, object : MyImageManage.ImageLoadListener {
                    @RequiresApi(Build.VERSION_CODES.Q)
                    override fun onFailed(url: String?, ex: Exception?, defaultLoadFailImg: Drawable?) {
                        // Once the outer request is cancelled, a failure is dropped and iv stays
                        // as it was.
                        if (cancelToken.isCancelled) {
                            return
                        }
                        // The fallback decodes a static thumbnail sized by ThumbSize using
                        // loadThumbnail, which needs API 29; that is why the method is marked
                        // RequiresApi.
                        MyImageView.loadBitmap(iv) { token /*this cancel token will make it return null*/ ->
                            if (token.isCancelled) {
                                null
                            } else {
                                AppBootstrap.getCurrentActivity().contentResolver.loadThumbnail(
                                    uri,
                                    Size(ThumbSize.width(), ThumbSize.height()),
                                    null
                                )
                            }
                        }
                    }

                    override fun onFinish(url: String?, res: String?, drawable: Drawable?) {
                        if (cancelToken.isCancelled) {
                            return
                        }
                        // A null drawable clears the view.
                        iv.setImageDrawable(drawable)
                    }

                    override fun onProgress(url: String?, finishrate: Float) {
                    }
                }, cancelToken)
            return
        }
        // Non-animated types skip MyImageManage and decode only a static thumbnail; the lambda
        // returns null once its own token is cancelled.
        MyImageView.loadBitmap(iv) { token /*this cancel token will make it return null*/ ->
            if (token.isCancelled) {
                null
            } else {
                AppBootstrap.getCurrentActivity().contentResolver.loadThumbnail(
                    uri,
                    Size(ThumbSize.width(), ThumbSize.height()),
                    null
                )
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun drawThumbOrFirstFrameOfGif(iv: ImageView, cancelToken: CancelFlag) {
        // Uses the same static-thumbnail path as drawThumb's non-gif branch, whatever mediaExt is.
        MyImageView.loadBitmap(iv) { token /*this cancel token will make it return null*/ ->
            if (token.isCancelled) {
                null
            } else {
                AppBootstrap.getCurrentActivity().contentResolver.loadThumbnail(
                    uri,
                    Size(ThumbSize.width(), ThumbSize.height()),
                    null
                )
            }
        }
    }

    override fun onlyShowStaticPreviewBecauseTooBig(): Boolean {
        // The threshold is inclusive: a fileSize of 5242880 returns true, and 5242879 returns
        // false.
        return fileSize >= 5242880
    }

    override fun copyToDst(dst: OutputStream) {
        // use closes the input stream after copying; dst stays open and belongs to the caller.
        AppBootstrap.getCurrentActivity().contentResolver.openInputStream(uri).use {
            FileUtils.copyStream(it, dst)
        }
    }

    /**
     * Each read of this property opens a new stream, which the caller must close; the !! throws
     * NullPointerException if openInputStream returns null.
     */
    override val fileStream: InputStream
        get() = AppBootstrap.getCurrentActivity().contentResolver.openInputStream(uri)!!

    override fun toString(): String {
        return "AlbumImageAndroid11(id=$id, mediaExt='$mediaExt', isVideo=$isVideo, time=$time, duration=$duration, name='$name', fileSize=$fileSize, uri=$uri, title='$title', albums=${TextUtils.join(",", albums)})"
    }
}
