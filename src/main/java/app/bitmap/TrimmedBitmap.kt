/*
 * Keeps only the opaque region of a bitmap, together with that region's position and the source's
 * full size. render and draw both rebuild a full-size image by taking an ARGB_8888 bitmap of the
 * source size from BitmapPool and painting the crop back at contentBounds. draw then scales the
 * result onto a canvas and returns the temporary bitmap to the pool.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import app.lorrelin.BitmapPool
import com.elrirel.data.MySize
import com.elrirel.utils.BitmapUtils

/**
 * represent a bitmap in trimmed form(e.g,alpha content only)
 */
class TrimmedBitmap(bitmap:Bitmap) {
    val contentBounds: Rect = BitmapUtils.getOpaqueBounds(bitmap)
    /**
     * cropped bitmap contains only opaque region, can be null
     */
    val croppedBitmap = if (contentBounds.width()<=0||contentBounds.height()<=0) null else {
        Bitmap.createBitmap(bitmap,contentBounds.left,contentBounds.top,contentBounds.width(),contentBounds.height())
    }

    val size = MySize(bitmap.width,bitmap.height)
    fun render():Bitmap {
        val outBitmap = BitmapPool.obtainArgb8888(size.width,size.height)
        croppedBitmap?.let {
            BitmapUtils.drawSource(croppedBitmap,null,outBitmap,contentBounds)
        }
        return outBitmap!!
    }


    /**
     * @param dstRC : portion of target bitmap to take effect
     */
    fun drawInto(bitmap: Bitmap,dstRC:Rect? = null ) {
        val canvas = Canvas(bitmap)
        draw(canvas,dstRC)
    }

    fun draw(canvas: Canvas, dstRC:Rect? = null) {
        val lense = dstRC?:Rect(0,0,canvas.width,canvas.height)
        var bitmap = croppedBitmap
        // The crop is drawn directly only when it already covers the whole source; e.g. a 100x80
        // source with 50x30 opaque bounds gets a 100x80 pooled bitmap with the crop placed at
        // contentBounds.
        if((size.width!=contentBounds.width())||(size.height!=contentBounds.height())||bitmap==null) {
            val outBitmap = BitmapPool.obtainArgb8888(size.width,size.height)
            croppedBitmap?.let {
                BitmapUtils.drawSource(croppedBitmap,null,outBitmap,contentBounds)
            }
            bitmap = outBitmap //should add to pool
        }
        bitmap?.let {
            canvas.drawBitmap(it!!, null, lense, BitmapUtils.srcPaint)
        }
        if (bitmap!= croppedBitmap) BitmapPool.addToPool(bitmap)
    }
}
