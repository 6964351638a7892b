/*
 * Shows a source image fitted to the view under a zoom-and-pan matrix from PhotoViewAttacher,
 * overlays a mask bitmap, and captures finger strokes that are mapped back into source-bitmap
 * pixels. setImage fits the source and sets the content size, and startDrawing installs the touch
 * listener; an image must be set first, because updateMatrices dereferences both bitmaps. Touch
 * events flow through startStroke, continueStroke and endStroke into finishStroke. finishStroke
 * reports either a simplified, mapped stroke with its width, or a single tap point. Points stay in
 * view coordinates for the on-screen preview and are converted only when reported.
 */
package layout.matte

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Xfermode
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.UiThread
import callback.ActionHandler
import callback.ResultCallback
import com.elrirel.data.MySize
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.ThreadUtils
import app.curve.PathOffsetUtils
import geometry.MatrixPoints
import geometry.MatrixUtils
import app.lorrelin.BitmapPool

class matte_draw_view(context: Context) : View(context) {

    var maskBitmap: Bitmap? = null
        set(value) {
            // Replacing the mask, including the resize done inside drawMask, schedules a redraw
            // through this setter.
            field = value
            invalidate()
        }
    val resizedSize = MySize()
    val photoViewAttacher: PhotoViewAttacher = PhotoViewAttacher(this)
    var resizedBitmap: Bitmap? = null
    var srcbitmap: Bitmap? = null
    var onMovePositionListener: OnMovePositionListener? = null
    /**
     * Latches to true once any move lands more than 5 pixels from the down point; finishStroke
     * uses it to choose between a stroke and a tap.
     */
    private var moved: Boolean = false
    /**
     * Set to 1 by startDrawing and to 0 by stopDrawing.
     */
    var model: Int = 0
    var onProcessResult: ActionHandler<Float, List<PointF>>? = null
    var onFetchDrawPath: OnFetchDrawPath? = null
    var onTap: ResultCallback<PointF>? = null

    val onTouchListener: PhotoViewAttacher.OnDrawTouchListener = object : PhotoViewAttacher.OnDrawTouchListener {
        // Drops the stroke without reporting a result and tells the position listener to reset.
        override fun cancelStroke(ev: MotionEvent?) {
            if (this@matte_draw_view.points.size > 0) {
                this@matte_draw_view.points.clear()
                this@matte_draw_view.invalidate()
            }
            if (onMovePositionListener != null) {
                onMovePositionListener!!.onMoveReset()
            }
        }

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (v == null) return true
            val ev = event ?: return true
            // ev.action is compared unmasked, so multi-pointer actions, which carry a pointer
            // index, match no branch and are ignored.
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> return startStroke(ev)
                MotionEvent.ACTION_MOVE -> continueStroke(ev)
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> endStroke(ev)
            }
            return true
        }
    }

    private val viewHeight: Int
        get() {
            return height - paddingTop - paddingBottom
        }

    private val viewWidth: Int
        get() {
            return width - paddingLeft - paddingRight
        }

    /**
     * Raw touch points in view coordinates, not including the down point; cleared at stroke start,
     * after finishStroke and on cancel.
     */
    private val points = ArrayList<PointF>()
    private val startPoint = PointF()


    fun startDrawing(onFetchDrawPath: OnFetchDrawPath, onTap: ResultCallback<PointF>?, onResult: ActionHandler<Float, List<PointF>>) {
        this.onFetchDrawPath = onFetchDrawPath
        this.onTap = onTap
        model = 1
        updateMatrices()
        this.onProcessResult = onResult
        photoViewAttacher.setOnDrawTouchListener(onTouchListener)
    }

    fun stopDrawing() {
        model = 0
        photoViewAttacher.setOnDrawTouchListener(null)
    }

    val currentDrawPenSize: Float
        get() {
            // The pen size is in screen pixels; the !! requires onFetchDrawPath to be set, as
            // startDrawing does.
            val size = onFetchDrawPath!!.getPenSize()
            // In eraser mode (keepTrackOnEraser false) the size is multiplied by kEraserScale,
            // which is 1, so both branches give the same width.
            return if (keepTrackOnEraser)
                size
            else
                size * kEraserScale
        }

    val scale: Float
        get() {
            // Reads the zoom factor from a copy of the display matrix; stroke widths are divided
            // by it to turn screen pixels into content pixels.
            val matrix = Matrix(photoViewAttacher.getDrawMatrix())
            return MatrixUtils.getScale(matrix)
        }

    /**
     * transformmatrix maps view touch points to source-bitmap pixels, and invertmatrix is the
     * inverse of the display matrix; both are rebuilt by updateMatrices.
     */
    val transformmatrix = Matrix()
    val invertmatrix = Matrix()
    /**
     * Scales by resizeScale about the source centre, with its inverse kept alongside; both are
     * refreshed only when the fit changes.
     */
    val imageScaleMatrix = Matrix()
    val invertImageScaleMatrix = Matrix()
    /**
     * Extra factor folded into resizeScale, so it changes both the point mapping and reported
     * stroke widths.
     */
    var resultPointScale = 1.0f

    var resizeScale: Float = 1.0f


    @UiThread
    fun setImage(srcImage: Bitmap) {
        this.srcbitmap = srcImage
        if (this.srcbitmap != null) {
            rescaleSource()
            updateLayout(viewWidth, viewHeight)
            photoViewAttacher.setContentSize(this@matte_draw_view.resizedSize.width, this@matte_draw_view.resizedSize.height)
        }
        this.invalidate()
    }

    fun updateLayout(w: Int, h: Int) {
        if (srcbitmap == null) {
            resizedSize.set(0, 0)
            return
        }
        // Fits the source into w by h. Without a source the size is zeroed and the matrices are
        // left as they were.
        resizedBitmap = BitmapUtils.scaleToFit(srcbitmap!!, w, h)
        // The matrices are rebuilt only when the fitted size or the fit scale changes. onDraw calls
        // this on every frame, so the common case re-scales the bitmap but leaves the matrices untouched.
        if (resizedSize.width != resizedBitmap!!.width || resizedSize.height != resizedBitmap!!.height
                || resizeScale != (resizedBitmap!!.width.toFloat() / srcbitmap!!.width) * resultPointScale) {
            resizedSize.set(resizedBitmap!!.width, resizedBitmap!!.height)
            // Example: a 2000-pixel-wide source fitted to 500 pixels, with resultPointScale 1,
            // gives resizeScale 0.25.
            resizeScale = (resizedSize.width.toFloat() / srcbitmap!!.width) * resultPointScale
            imageScaleMatrix.setScale(resizeScale, resizeScale, (srcbitmap!!.width / 2).toFloat(), (srcbitmap!!.height / 2).toFloat())
            imageScaleMatrix.invert(invertImageScaleMatrix)
            updateMatrices()
        }
        photoViewAttacher.setContentSize(resizedSize.width, resizedSize.height)
    }


    /**
     * A point is first mapped by the inverse display matrix into fitted-bitmap coordinates, then
     * shifted by half the fitted size, scaled by 1/resizeScale and shifted back by half the source
     * size. With source width 2000, fitted width 500 and resizeScale 0.25, content x 100 becomes
     * (100 + 250) / 0.25 - 1000 = 400, which is simply 100 / 0.25.
     */
    fun updateMatrices() {
        val displayMatrix = photoViewAttacher.getDrawMatrix()
        displayMatrix.invert(invertmatrix)
        transformmatrix.reset()
        transformmatrix.preTranslate(-srcbitmap!!.width / 2.0f, -srcbitmap!!.height / 2.0f)
        transformmatrix.preScale(1.0f / resizeScale, 1.0f / resizeScale)
        transformmatrix.preTranslate(resizedBitmap!!.width / 2.0f, resizedBitmap!!.height / 2.0f)
        transformmatrix.preConcat(invertmatrix)
    }

    private val srcRect = Rect()
    private val dstRect = Rect()

    val path = Path()
    val pathPaint = Paint()
    val pointPaint = Paint()
    var defaultpathWidth = 0.0f
    val oldpath = Path()

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setPadding(0, 0, 0, 0)
        // Any zoom or pan redraws on the UI thread, so the image, mask and stroke preview follow
        // the matrix.
        photoViewAttacher.setOnMatrixChangeListener { ThreadUtils.runOnUi { invalidate() } }
        photoViewAttacher.setZoomable(true)
        photoViewAttacher.allowParentIntercept = false
        viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removes itself so that this fit runs only after the first layout; later
                        // size changes are picked up by onDraw calling updateLayout.
                        this@matte_draw_view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        this@matte_draw_view.updateLayout(this@matte_draw_view.viewWidth, this@matte_draw_view.viewHeight)
                    }
                })
        // A 4 dp default stroke width.
        defaultpathWidth = 4 * DeviceUtils.getDensity()
        pathPaint.style = Paint.Style.STROKE
        pathPaint.color = Color.WHITE
        pathPaint.strokeWidth = defaultpathWidth
        pathPaint.isAntiAlias = true
        pathPaint.strokeJoin = Paint.Join.ROUND
        pathPaint.strokeCap = Paint.Cap.ROUND
        pointPaint.style = Paint.Style.FILL
        pointPaint.color = Color.WHITE
        pointPaint.isAntiAlias = true
        pointPaint.strokeJoin = Paint.Join.ROUND
        pointPaint.strokeCap = Paint.Cap.ROUND
    }

    fun rescaleSource() {
        // Re-fits a new source to the previous fitted size. On the first image this does nothing,
        // and updateLayout does the fit.
        if (resizedBitmap != null) {
            resizedBitmap = BitmapUtils.scaleToFit(srcbitmap, resizedBitmap!!.width, resizedBitmap!!.height)
        }
    }

    fun updateAttacher() {
        photoViewAttacher.update()
    }

    public override fun onDraw(canvas: Canvas) {
        // Re-fits to the canvas on every frame; the matrices change only if the fit changed.
        updateLayout(canvas.width, canvas.height)

        canvas.save()
        canvas.concat(photoViewAttacher.getDrawMatrix())
        drawSource(canvas)
        canvas.restore()

        if (resizedBitmap != null) {
            // The mask and stroke go into a pooled offscreen layer, so an erasing stroke clears
            // only mask pixels and the source below stays visible.
            val layer = BitmapPool.obtainArgb8888(canvas.width, canvas.height)
            val layerCanvas = Canvas(layer)

            layerCanvas.save()
            layerCanvas.concat(photoViewAttacher.getDrawMatrix())
            drawMask(layerCanvas)
            layerCanvas.restore()

            // Drawn after restore, so it is in view coordinates, which matches the raw touch
            // points.
            if (drawPackPoint) {
                drawPath(layerCanvas)
            }
            canvas.drawBitmap(layer, 0f, 0f, BitmapUtils.nearestPaint)
            // The layer is returned to the pool once it has been composited.
            BitmapPool.addToPool(layer)
        }
    }

    fun drawSource(canvas: Canvas) {
        val bmp = resizedBitmap ?: return
        srcRect.set(0, 0, bmp.width, bmp.height)
        dstRect.set(0, 0, resizedSize.width, resizedSize.height)
        canvas.drawBitmap(bmp, srcRect, dstRect, (BitmapUtils.smoothPaint))
    }

    fun drawMask(canvas: Canvas) {
        maskBitmap?.let { mask ->
            if (mask.width != resizedBitmap!!.width || mask.height != resizedBitmap!!.height) {
                maskBitmap = Bitmap.createScaledBitmap(mask, resizedBitmap!!.width, resizedBitmap!!.height, true)
            }
            srcRect.set(0, 0, resizedBitmap!!.width, resizedBitmap!!.height)
            dstRect.set(0, 0, resizedSize.width, resizedSize.height)
            canvas.drawBitmap(maskBitmap!!, srcRect, dstRect, BitmapUtils.smoothPaint)
        }
    }

    fun drawPath(canvas: Canvas) {
        if (onFetchDrawPath == null) return

        path.reset()
        oldpath.reset()
        if (points.size > 0) {
            val color = onFetchDrawPath!!.getPenColor()
            val finalSize = this.currentDrawPenSize
            val pt = points[0]
            path.moveTo(pt.x, pt.y)
            if (points.size > 1) {
                for (idx in 1..points.size - 1) {
                    val pt = points[idx]
                    path.lineTo(pt.x, pt.y)
                }
            }
            // The pen branch paints in the pen colour; the eraser branch uses CLEAR, which wipes
            // the mask along the stroke.
            if (keepTrackOnEraser) {
                this.pathPaint.strokeWidth = finalSize
                this.pathPaint.color = color
                this.pathPaint.xfermode = null
            } else {
                this.pathPaint.alpha = 255

                this.pathPaint.strokeWidth = finalSize

                this.pathPaint.xfermode = eraserXfermode
            }
            canvas.drawPath(path, this.pathPaint)
            // Reset so later draws with pathPaint do not erase.
            this.pathPaint.xfermode = null
        }
    }

    fun notifyPoint(pt: PointF, calTrans: Boolean) {
        if (onMovePositionListener != null) {
            var scale = this.scale
            // The clamp keeps the division below from reaching zero.
            if (scale < 0.0001f) {
                scale = 0.0001f
            }
            // Pen size is converted to source pixels. Example: pen 40, zoom 2, resizeScale 0.25
            // gives 40 / 0.25 / 2 = 80.
            val size = this.currentDrawPenSize / resizeScale / scale
            if (calTrans) {
                this.updateMatrices()
            }
            // mapPoint mutates in place, so a copy keeps the caller's view-coordinate point, which
            // continueStroke then stores.
            val mapped = PointF(pt.x, pt.y)
            mapPoint(mapped)
            onMovePositionListener!!.onMovePosition(mapped, size)
        }
    }


    fun mapPoint(pt: PointF) {
        MatrixPoints.mapPoint(pt, transformmatrix)
    }


    fun finishStroke() {
        // A stroke that moved goes to onProcessResult; otherwise the first point is reported to
        // onTap as a tap.
        if (moved) {
            if (onProcessResult != null && points.size > 0) {
                val processPoints = smoothPoints(points)

                var scale = this.scale
                if (scale < 0.0001f) {
                    scale = 0.0001f
                }
                val strokeWidth = this.currentDrawPenSize / resizeScale / scale

                onProcessResult!!.handle(strokeWidth, processPoints)
            }
        } else {
            if (onTap != null && points.size > 0) {
                val processPoints = smoothPoints(points)
                // Because the down point is never stored, a tap reports the up position, added by
                // endStroke, mapped to source pixels.
                onTap!!.onResult(processPoints[0])
            }
        }
        points.clear()
        this.invalidate()
    }

    private val eraserXfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    val kEraserScale = 1f

    fun startStroke(event: MotionEvent): Boolean {
        points.clear()
        moved = false
        val pt = PointF(event.x, event.y)
        startPoint.set(pt)
        // The matrices are refreshed here because the zoom may have changed since the last
        // gesture; notifyPoint then skips the refresh.
        updateMatrices()
        notifyPoint(pt, false)
        return true
    }

    fun continueStroke(event: MotionEvent) {
        val pt = PointF(event.x, event.y)
        // Repeated identical points are skipped, so they are neither stored nor reported to the
        // listener.
        if (points.isNotEmpty() && points[points.size - 1] == pt)
            return
        notifyPoint(pt, true)
        points.add(pt)

        // Example: a down at (100,100) and a move to (104,106) gives dy 6 > 5, so the gesture
        // becomes a stroke.
        moved = moved
                || Math.abs(pt.x - startPoint.x) > 5f
                || Math.abs(pt.y - startPoint.y) > 5f

        this.invalidate()
    }

    fun endStroke(event: MotionEvent) {
        val pt = PointF(event.x, event.y)
        // Adds the up point unless it repeats the last one, so finishStroke always has at least
        // one point.
        if (points.isEmpty() || points[points.size - 1] != pt) {
            points.add(pt)
        }
        finishStroke()
    }


    fun smoothPoints(array: List<PointF>): List<PointF> {
        var list = PathOffsetUtils.simplifyPoints(array, 0.5f)
        // When simplification returns the same list, it is copied so that mapping does not rewrite
        // the stored view-coordinate list.
        if (list == array) {
            list = ArrayList(array)
        }
        // Refreshing first means the points are mapped with the current zoom and pan.
        updateMatrices()
        for (pt in list) {
            MatrixPoints.mapPoint(pt, transformmatrix)
        }
        return list
    }

    interface OnMovePositionListener {
        /**
         * Receives each touch in source pixels, together with the pen size in source pixels.
         */
        fun onMoveReset()
        fun onMovePosition(pt: PointF, penSize: Float)
    }

    interface OnFetchDrawPath {
        fun getPenSize(): Float
        fun getPenColor(): Int
    }

    /**
     * true paints the preview in the pen colour; false erases the mask along the stroke.
     */
    var keepTrackOnEraser = true
    /**
     * When false, onDraw skips drawing the stroke preview.
     */
    var drawPackPoint = true
}
