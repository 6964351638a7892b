/*
 * load posts onLoadStart to the main thread, then runs query on a background thread. query walks
 * the cursor and hands every full batch to deliver, which posts onMediaReady to the main thread.
 * After the query ends, normally or by exception, onLoadEnd is posted. The listener is therefore
 * only called on the main thread, and only through these posts.
 */
package app.album

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import app.collage.AlbumMediaListener
import com.elrirel.data.album.IAlbumMedia
import com.elrirel.utils.AppLog
import com.elrirel.utils.ThreadUtils
import java.util.Date
import java.util.Locale
import java.util.Vector

/**
 * Album loader for scoped storage (Android 10 and later): reads the pictures and videos from the
 * MediaStore files table as content Uris (no file paths), newest first, each in the album of its
 * folder, and hands them to the listener on the main thread in batches.
 */
object ModernAlbumLoader : AlbumLoader {
    private const val TAG = "ModernAlbumLoader"
    /**
     * Items per onMediaReady call; for example 250 rows arrive as 100, 100 and 50.
     */
    private const val BATCH = 100

    override fun load(context: Context, listener: AlbumMediaListener?) {
        // The background work keeps the application context when there is one, rather than the
        // passed context itself.
        val appContext = context.applicationContext ?: context
        ThreadUtils.runOnMain { listener?.onLoadStart() }
        ThreadUtils.runInBackground {
            try {
                query(appContext, listener)
            } catch (e: Exception) {
                // Errors are logged and swallowed, so onLoadEnd below is posted after a failure,
                // after success, and after a null cursor alike.
                AppLog.errorWithThrowable(TAG, e)
            }
            ThreadUtils.runOnMain { listener?.onLoadEnd() }
        }
    }

    private fun query(context: Context, listener: AlbumMediaListener?) {
        val filesUri = MediaStore.Files.getContentUri("external")
        // The cursor is read by position, so this order must match the getX indexes below: 0 id, 1
        // media type, 2 MIME, 3 date added, 4 name, 5 size, 6 title, 7 duration, 8 bucket.
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        )
        // The files table also holds non-media files; this keeps only image and video rows.
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
        val args = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )
        val cursor = context.contentResolver.query(
            filesUri, projection, selection, args,
            MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        ) ?: return
        cursor.use { c ->
            var batch = Vector<IAlbumMedia>()
            while (c.moveToNext()) {
                val id = c.getLong(0)
                val isVideo = c.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                val mime = c.getString(2) ?: ""
                val name = c.getString(4) ?: ""
                val ext = extensionOf(name, mime)
                val uri = if (isVideo) {
                    // Each Uri is built on the table of its own type, not on the files Uri that
                    // was queried.
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                } else {
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                }
                val item = MediaItemAndroid11(
                    id.toInt(), ext, isVideo, Date(c.getLong(3) * 1000L), c.getInt(7),
                    name, c.getLong(5).toInt(), uri, c.getString(6) ?: name
                )
                val bucket = c.getString(8)
                // Rows without a folder name get no album.
                if (!bucket.isNullOrEmpty()) {
                    item.albums.add(bucket)
                }
                batch.add(item)
                if (batch.size >= BATCH) {
                    deliver(listener, batch)
                    batch = Vector()
                }
            }
            // This flushes the last partial batch; an empty result delivers nothing.
            if (batch.isNotEmpty()) {
                deliver(listener, batch)
            }
        }
    }

    private fun deliver(listener: AlbumMediaListener?, batch: Vector<IAlbumMedia>) {
        ThreadUtils.runOnMain { listener?.onMediaReady(batch) }
    }

    /** The lower-case extension of the file name, else the MIME subtype (image/jpeg gives jpeg). */
    private fun extensionOf(name: String, mime: String): String {
        // For example "a.tar.GZ" gives "gz". "photo." has its dot last, so it falls back to the
        // MIME type. With no dot and no slash in the MIME type, the result is "".
        val dot = name.lastIndexOf('.')
        if (dot >= 0 && dot < name.length - 1) {
            return name.substring(dot + 1).lowercase(Locale.ROOT)
        }
        return mime.substringAfter('/', "").lowercase(Locale.ROOT)
    }
}
