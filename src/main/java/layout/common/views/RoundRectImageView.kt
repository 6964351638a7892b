/*
 * Image view that draws its drawable with rounded corners. Each `onDraw` converts the drawable to
 * a bitmap and paints it into a new view-sized bitmap clipped to a rounded rectangle. That result
 * is then drawn over the whole canvas.
 */
package layout.common.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.DeviceUtils

class RoundRectImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {

    /**
     * Corner radius in pixels, 5dp by default; read on every draw.
     */
    var radius = DeviceUtils.dpToPx(5)
    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable ?: return
        // Builds a fresh output bitmap of the view's size on each draw; with no drawable, nothing
        // is painted.
        val bitmap = createRoundedBitmap(drawableToBitmap2(drawable), getWidth(), getHeight(), radius, 0)!!
        val src = Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
        // The source covers the whole rounded bitmap and the destination the whole canvas.
        val dst = Rect(0, 0, canvas.getWidth(), canvas.getHeight())
        paint.reset()
        canvas.drawBitmap(bitmap, src, dst, paint)
    }

    companion object {
        fun drawableToBitmap2(drawable: Drawable): Bitmap {
            return BitmapUtils.drawableToBitmap(drawable)
        }

        /**
         * Returns null only for a null input bitmap. A positive `boarder` shrinks the rounded area
         * by that many pixels per side and strokes an outline on it.
         */
        fun createRoundedBitmap(bitmap: Bitmap?, outWidth: Int, outHeight: Int, radius: Int, boarder: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            val widthBit = bitmap.width
            val heightBit = bitmap.height
            val scale = 1.0f
            // The image is stretched to fill the output and its aspect ratio is not kept. A
            // 200x100 bitmap drawn into 400x400 gives `scaleW` 2 and `scaleH` 4.
            val scaleW = scale * outWidth / widthBit
            val scaleH = scale * outHeight / heightBit
            val m = Matrix()
            m.setScale(scaleW, scaleH)
            val a = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(a)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // `CLAMP` repeats the edge pixels if the shader is sampled outside the scaled bitmap.
            val be = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            be.setLocalMatrix(m)
            paint.shader = be
            // With `boarder` 0 the rounded rect spans the full output. With 4 on a 100x100 output
            // it spans 4..96 on both axes.
            val rectF = RectF(boarder.toFloat(), boarder.toFloat(), (outWidth - boarder).toFloat(), (outHeight - boarder).toFloat())
            c.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
            // The stroke is centred on the rect's edge, so half its width lies inside the image
            // area.
            if (boarder > 0) {
                val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                borderPaint.color = Color.GREEN
                borderPaint.style = Paint.Style.STROKE
                borderPaint.strokeWidth = boarder.toFloat()
                c.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), borderPaint)
            }
            return a
        }
    }
}
