/*
 * Implements a smart-select matting mode in which the user marks areas to keep or remove on a draw
 * view, and those marks update the shared mask bitmaps. Each stroke is drawn into
 * grabcutOperBitmap in one of two gray levels. The bitmap is then downscaled and passed, with a
 * matching downscaled source image, to NativeMethods.grabCut on threadPool. The small result mask
 * is scaled back into oldMask, then copied into currentShowMask on the main thread before
 * processAsync and refreshDisplay run. A tap instead traces a region around the tapped pixel and
 * merges it directly into both bitmaps; every edit is recorded in undoManager, and the native
 * handle stays in grabCutHandler, guarded by lockGrab, until a reset or pop finishes it.
 */
package layout.matte

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import app.matte.DefaultColors
import app.matte.GrabCutConstants
import app.matte.MatteFragment
import app.dialog.LoadingDialog
import app.lorrelin.BitmapPool
import app.ui.ViewStack
import app.undo.UndoManager

import callback.ActionCallback
import callback.ActionHandler
import callback.ResultCallback

import snapshot.BitmapSnapshot

import com.elrirel.R
import com.elrirel.natives.NativeMethods
import com.elrirel.utils.AppLog
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.ThreadUtils
import com.elrirel.utils.UserAction
import com.wang.avi.AVLoadingIndicatorView

import java.lang.ref.WeakReference

import layout.common.iviews.CommonIViewWrapper

/**
 * Every bitmap and view is handed to the base class; this class adds the smart-select drawing
 * callbacks, the GrabCut pipeline and two kinds of undo action.
 */
class GrabcutMatteMethod(
        context: Context, weakOwner: WeakReference<MatteFragment>, undoManager: UndoManager, loadingDialog: LoadingDialog, containerId: Int, activity: FragmentActivity, srcbitmap: Bitmap, currentShowMask: Bitmap, output_bitmap: Bitmap, oldMask: Bitmap, zoomBitmap: Bitmap, viewStack: ViewStack, aviLoading: AVLoadingIndicatorView, eraserZoomView: ImageView, drawView: matte_draw_view, drawcontainer: View, callOnBack: ActionCallback? = null)
    : BaseMatteMethodMenusUI(context, weakOwner, undoManager, containerId, activity, loadingDialog, srcbitmap, currentShowMask, output_bitmap, oldMask, zoomBitmap, viewStack, aviLoading, eraserZoomView, drawView, drawcontainer, callOnBack) {
    /**
     * Stops drawing, then finishes the native GrabCut state on the pool thread, where it queues
     * behind any runGrabCut already submitted.
     */
    override fun onPop() {
        super.onPop()
        showSmartSelectView(false)
        threadPool.submit { releaseGrabCut(this) }
    }

    /**
     * Returns null; no identifier is supplied for this mode.
     */
    override val identifier: Any?
        get() = null

    /**
     * Both branches only toggle drawing, so isMultitimes has no effect here; the cutout selection
     * is cleared in either case.
     */
    override fun switchView(show: Boolean, isMultitimes: Boolean) {
        if (show) {
            showSmartSelectView(true)
        } else {
            showSmartSelectView(false)
        }
        setCutoutSelected(false)
    }

    /**
     * Created lazily on the first showSmartSelectView(true) and reused afterwards, so the radio
     * listener is attached only once.
     */
    var iviewWrapper: CommonIViewWrapper? = null
    var smartSelectKeep: RadioButton? = null
    /**
     * Starting state that GrabMoveAction replays strokes over. It is null while smart select is
     * closed, and non-null from showSmartSelectView(true) until the panel's close callback runs.
     */
    var baseGrabcutBitmap: BitmapSnapshot? = null
    /**
     * Receives the native GrabCut result at the downscaled size; it is allocated to the same size
     * as imageForGrabCut.
     */
    lateinit var resizedMaskBitamp: Bitmap
    lateinit var imageForGrabCut: Bitmap
    /**
     * Finishes the native handle under the same lock runGrabCut uses, so a run in progress
     * completes first. It then wipes the stroke bitmap and history.
     */
    override fun resetState() {
        super.resetState()
        synchronized(lockGrab) {
            grabCutHandler?.let {
                if (it != 0L) {
                    NativeMethods.finishGrabCut(grabCutHandler)
                    grabCutHandler = 0L
                }
            }
        }
        onetimeGrabPoints.clear()
        grabcutOperBitmap.eraseColor(Color.TRANSPARENT)
        // Re-snapshots the now empty bitmap only when a base already exists, so a closed panel
        // keeps a null base.
        baseGrabcutBitmap?.let {
            baseGrabcutBitmap = BitmapSnapshot(grabcutOperBitmap)
        }
    }

    /**
     * Native GrabCut state handle; 0 means no state is held. It is only read or written under
     * lockGrab.
     */
    var grabCutHandler: Long = 0
    val lockGrab = Any()
    /**
     * Full source-size bitmap that holds the keep and remove marks. Its size matches srcbitmap, so
     * scaling it with the same arguments as the source yields a bitmap aligned with
     * imageForGrabCut.
     */
    var grabcutOperBitmap: Bitmap = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
    /**
     * Opaque gray levels drawn into grabcutOperBitmap for keep strokes and remove strokes; they
     * differ only in intensity.
     */
    val GC_FGD = Color.argb(255, 136, 136, 136)
    val GC_BGD = Color.argb(255, 68, 68, 68)
    /**
     * One density-independent pixel, so a device with density 3 draws GrabCut strokes 3 px wide.
     */
    val kGrabCutStrokeWidth: Float = 1.0f * DeviceUtils.density()
    /**
     * Passed to BitmapUtils.traceBorder as its two numeric bounds when a tap is traced.
     */
    val kMinLowForFlood = 20
    val kMaxLowForFlood = 40
    /**
     * Driven by the keep radio button; it selects the pen color, the stroke gray level and the tap
     * merge mode.
     */
    var smartSelectIsKeep = true
    /**
     * Pen colors reported to the draw view for keep mode and remove mode through
     * smartSelectDrawFetch.
     */
    val keepColor = -0xff0100
    val removedColor = -0x010000

    //使用一个固定的尺寸来保存抠图mask和grabcut的计算蒙版
    val kMaskWidth = 400
    /**
     * Returns false without calling native code when there are no opaque marks. In that case the
     * mask is cleared, and the action callback runs at once rather than after a GrabCut run.
     */
    fun startGrabCut(action: ActionCallback? = null): Boolean {
        val canvas = Canvas(grabcutOperBitmap)
        // Draws the queued eraser strokes from the base class into the stroke bitmap before the
        // opacity check, so they count as marks.
        drawOnetimeGrabPoints(canvas)

        if (!BitmapUtils.hasOpaqueArea(grabcutOperBitmap)) {
            //没有可用的标记区域，清空蒙版后直接刷新
            oldMask.eraseColor(Color.TRANSPARENT)
            BitmapUtils.drawSource(oldMask, null, currentShowMask, null)
            refreshDisplay()
            if (null != action) {
                action.onAction()
            }
            return false
        }

        // The queued strokes are now part of grabcutOperBitmap, so clearing the queue stops them
        // from being drawn again on the next run.
        eraserQueue.clear() //清空所有输入

        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }

        // Scaled on the calling thread, so later edits to grabcutOperBitmap do not affect this
        // run's input.
        val cur = BitmapUtils.scaleBitmap(grabcutOperBitmap, kMaskWidth, kMaskWidth)
        threadPool.submit { runGrabCut(this, cur, action) }
        return true
    }

    /**
     * Strokes made since the panel was opened, in order; each GrabMoveAction keeps a copy of the
     * list as it stood before its own stroke.
     */
    val onetimeGrabPoints = ArrayList<GrabMoveItem>(10)
    val smartSelectDrawFetch: matte_draw_view.OnFetchDrawPath = object : matte_draw_view.OnFetchDrawPath {
        override fun getPenSize(): Float = kGrabCutStrokeWidth
        override fun getPenColor(): Int = if (smartSelectIsKeep) {
                keepColor
            } else {
                removedColor
            }
    }
    /**
     * Handles a single tap. It traces a region around the tapped pixel on threadPool and merges it
     * into both masks without running GrabCut, then applies processAsync on the main thread.
     */
    val onTapForSmartSelect: ResultCallback<PointF> = object : ResultCallback<PointF> {
        override fun onResult(tapResult: PointF?) {
            if (null == tapResult) {
                return
            }
            //显示loading
            loadingDialog.show()
            threadPool.submit {
                //计算结果
                var maskSnapshot: MaskSnapshotAction? = null
                // Taps outside the source bounds leave maskSnapshot null. The main-thread refresh
                // still runs, but no undo entry is added.
                if (tapResult.x >= 0f && tapResult.x < srcbitmap.width.toFloat()
                        && tapResult.y >= 0f && tapResult.y < srcbitmap.height.toFloat()) {
                    // Captured before any change so that undo can restore the previous mask and
                    // stroke bitmap.
                    maskSnapshot = MaskSnapshotAction(oldMask, grabcutOperBitmap, smartSelectIsKeep)
                    val tapBound = BitmapUtils.traceBorder(srcbitmap, tapResult.x.toInt(), tapResult.y.toInt(), kMinLowForFlood, kMaxLowForFlood, smartSelectIsKeep, kMaskColor)
                    //如果已经有抠图的区域了，直接添加得到最终结果
                    if (BitmapUtils.getOpaqueBounds(grabcutOperBitmap).width() > 0) {
                        if (smartSelectIsKeep) {
                            NativeMethods.imageOrOp(grabcutOperBitmap, tapBound)
                            NativeMethods.imageOrOp(oldMask, tapBound)
                        } else {
                            NativeMethods.setColorByMask(grabcutOperBitmap, GC_BGD, tapBound, false)
                            NativeMethods.setColorByMask(oldMask, Color.TRANSPARENT, tapBound, false)
                        }
                    } else {
                        if (smartSelectIsKeep) {
                            NativeMethods.imageOrOp(grabcutOperBitmap, tapBound)
                            NativeMethods.imageOrOp(oldMask, tapBound)
                        } else {
                            NativeMethods.setColorByMask(grabcutOperBitmap, GC_BGD, tapBound, false)
                            NativeMethods.setColorByMask(oldMask, DefaultColors.defaultColor, tapBound, false)
                        }
                    }
                    BitmapUtils.drawSource(oldMask, null, currentShowMask, null)
                } else {
                    AppLog.error(GrabCutConstants.name, "tap point :$tapResult, out of bitmap range:[" + srcbitmap.width + "," + srcbitmap.height + "]")
                }

                // Copied to a val so the main-thread lambda captures a stable, smart-cast-able
                // reference.
                val finalSnapshot = maskSnapshot

                ThreadUtils.runOnMain {
                    //保存操作记录
                    processAsync(object : ResultCallback<Bitmap> {
                        override fun onResult(result: Bitmap?) {
                            refreshDisplay()
                            if (finalSnapshot != null) {
                                finalSnapshot.updateMasks(oldMask, grabcutOperBitmap)
                                // Rebasing the stroke history on the post-tap state means that a
                                // later stroke's undo returns to this state rather than to the
                                // state before the tap.
                                baseGrabcutBitmap = BitmapSnapshot(BitmapUtils.scaleToFit(grabcutOperBitmap, kMaskWidth, kMaskWidth))
                                undoManager.add(finalSnapshot)
                            }
                        }
                    }, true)

                }
            }
        }
    }
    /**
     * Handles a finished drag. It paints the stroke, starts GrabCut, and records an undo action
     * whose base and history are taken before this stroke is appended.
     */
    val onMoveForSmartSelect: ActionHandler<Float, List<PointF>> = object : ActionHandler<Float, List<PointF>> {
        override fun handle(penSize: Float, pathPoints: List<PointF>?) {
            if (null != pathPoints && pathPoints.size >= 1) {
                grabcutOperBitmap.let { bitmap ->
                    val canvas = Canvas(bitmap)
                    drawStroke(pathPoints, smartSelectIsKeep, canvas)
                    // Starts GrabCut only after the stroke has been painted, so the stroke is part
                    // of the scaled input.
                    startGrabCut()

                    val action = GrabMoveItem(pathPoints, smartSelectIsKeep)
                    // The cloned history excludes the current item, so undo replays only the
                    // earlier strokes; this requires baseGrabcutBitmap to be set, which
                    // showSmartSelectView(true) does.
                    @Suppress("UNCHECKED_CAST")
                    val act = GrabMoveAction(baseGrabcutBitmap!!, onetimeGrabPoints.clone() as ArrayList<GrabMoveItem>, action)
                    undoManager.add(act)
                    onetimeGrabPoints.add(action)
                }
            }
        }
    }

    /**
     * Despite its name, this draws the base class's eraserQueue entries, each with its own pen
     * size and keep flag.
     */
    fun drawOnetimeGrabPoints(canvas: Canvas) {
        for (item in eraserQueue) {
            drawEraserStroke(item.points, item.penSize, item.isKeep, canvas)
        }
    }

    /**
     * SRC mode replaces pixels instead of blending them, so a later stroke overwrites an earlier
     * one with the other gray level. A single point becomes a filled circle with radius equal to
     * the stroke width, for example 3 px at density 3.
     */
    fun drawStroke(pathPoints: List<PointF>, isKeep: Boolean, canvas: Canvas) {
        val firstPoint = pathPoints[0]
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        paint.strokeWidth = kGrabCutStrokeWidth
        paint.style = Paint.Style.STROKE
        if (isKeep) {
            paint.color = GC_FGD
        } else {
            paint.color = GC_BGD
        }
        if (pathPoints.size > 1) {
            val path = Path()
            path.moveTo(firstPoint.x, firstPoint.y)
            for (i in 1 until pathPoints.size) {
                val point = pathPoints[i]
                path.lineTo(point.x, point.y)
            }
            canvas.drawPath(path, paint)
        } else {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(firstPoint.x, firstPoint.y, kGrabCutStrokeWidth, paint)
        }
    }

    /**
     * Reuses the base class's shared eraserPaint and path, so it must run on one thread at a time.
     * A one-point stroke becomes a 1 px diagonal segment so that it still draws.
     */
    fun drawEraserStroke(pathPoints: List<PointF>?, penSize: Float, isKeep: Boolean, canvas: Canvas) {
        //画线操作
        if (null != pathPoints && pathPoints.size >= 1) {
            eraserPaint.strokeWidth = penSize
            val firstPoint = pathPoints[0]
            if (pathPoints.size > 1) {
                path.reset()
                path.moveTo(firstPoint.x, firstPoint.y)
                for (i in 1 until pathPoints.size) {
                    val point = pathPoints[i]
                    path.lineTo(point.x, point.y)
                }
            } else {
                path.reset()
                path.moveTo(firstPoint.x, firstPoint.y)
                path.lineTo(firstPoint.x + 1, firstPoint.y + 1)
            }
            if (isKeep) {
                //该操作是保留移动过的操作，所以绘图的颜色和目标颜色上相同的透明色，以达到保留操作效果
                eraserPaint.xfermode = ERASER_XFERMODE
                canvas.drawPath(path, eraserPaint)
            } else {
                //更该操作移除移动过的区域，所以最终的颜色设置成grabcut的BGD结果一样的颜色
                val oldColor = eraserPaint.color
                eraserPaint.color = GC_BGD
                eraserPaint.xfermode = ERASER_XFERMODE
                canvas.drawPath(path, eraserPaint)
                eraserPaint.color = oldColor
            }
        }
    }

    /**
     * 显示隐藏智能抠图选区界面
     */
    fun showSmartSelectView(isShow: Boolean) {
        // Showing the view resets the stroke history and routes the draw view's pen queries, taps
        // and drags to this class's three callbacks.
        if (isShow) {
            onetimeGrabPoints.clear()
            drawView.keepTrackOnEraser = true
            drawView.startDrawing(smartSelectDrawFetch, onTapForSmartSelect, onMoveForSmartSelect)
            if (null == iviewWrapper) {
                // Close callback for the panel: it stops drawing and nulls the base snapshot,
                // which ends stroke recording until the panel is shown again.
                iviewWrapper = CommonIViewWrapper(context, R.layout.smart_select_view, viewStack, ActionCallback {
                    drawView.resultPointScale = 1f
                    drawView.stopDrawing()
                    setCutoutSelected(false)
                    baseGrabcutBitmap = null
                    onetimeGrabPoints.clear()
                })
                val smartSelectBk = iviewWrapper!!.getContentView()!!
                smartSelectKeep = smartSelectBk.findViewById(R.id.keep)!!
                val desc = smartSelectBk.findViewById<TextView>(R.id.desc)!!
                smartSelectKeep!!.setOnCheckedChangeListener { buttonView, isChecked ->
                    smartSelectIsKeep = isChecked
                    if (smartSelectIsKeep) {
                        desc.setText(R.string.smart_select_keep_remind)
                    } else {
                        desc.setText(R.string.smart_select_remove_remind)
                    }
                }
            }
            //开始手动抠图
            NativeMethods.setGrabcutPFG(grabcutOperBitmap, oldMask)
            // The base snapshot is taken after the native seeding of grabcutOperBitmap from
            // oldMask, so stroke replays start from the current mask.
            val cur = BitmapUtils.scaleToFit(grabcutOperBitmap, kMaskWidth, kMaskWidth)
            baseGrabcutBitmap = BitmapSnapshot(cur)
            // The wrapper is pushed each time the view is shown; hiding it only stops drawing and
            // leaves the stack as it is.
            viewStack.push(iviewWrapper!!)
        } else {
            drawView.resultPointScale = 1f
            drawView.stopDrawing()
        }
    }

    /**
     * One recorded stroke: its points and whether it was drawn in keep mode.
     */
    data class GrabMoveItem(val points: List<PointF>, val isKeep: Boolean)

    /**
     * Undo entry for a stroke. Both directions redraw the base snapshot and the earlier strokes,
     * and perform also adds the current stroke; each then reruns GrabCut on the rebuilt bitmap.
     */
    inner class GrabMoveAction(private val baseBitmap: BitmapSnapshot, private val queue: List<GrabMoveItem>, private val currentItem: GrabMoveItem)
        : UserAction() {
        override fun perform() {
            baseBitmap.drawInto(grabcutOperBitmap)
            val canvas = Canvas(grabcutOperBitmap)
            for (item in queue) {
                drawStroke(item.points, item.isKeep, canvas)
            }
            drawStroke(currentItem.points, currentItem.isKeep, canvas)
            startGrabCut()
        }

        override fun undo() {
            baseBitmap.drawInto(grabcutOperBitmap)
            val canvas = Canvas(grabcutOperBitmap)
            for (item in queue) {
                drawStroke(item.points, item.isKeep, canvas)
            }
            startGrabCut()
        }

    }

    /**
     * Undo entry for a tap, holding mask and stroke-bitmap snapshots from before and after the
     * edit. Any snapshot larger than 400 in either dimension is stored after scaleToFit; for
     * example, 300x200 is kept as is while 1200x800 is scaled.
     */
    inner class MaskSnapshotAction constructor(lastMask: Bitmap, lastOp: Bitmap, val isKeep: Boolean) : UserAction() {
        private val savedMask: BitmapSnapshot
        private val savedOp: BitmapSnapshot
        lateinit var curMask: BitmapSnapshot
        lateinit var curOpBitmap: BitmapSnapshot
        /**
         * Must be called before perform, because perform reads the lateinit fields and would throw
         * if they were never assigned.
         */
        fun updateMasks(curMask: Bitmap, curOp: Bitmap) {
            if (curMask.width <= kMaskWidth && curMask.height <= kMaskWidth) {
                this.curMask = BitmapSnapshot(curMask)
                this.curOpBitmap = BitmapSnapshot(curOp)
            } else {
                //缩放mask的值
                this.curMask = BitmapSnapshot(BitmapUtils.scaleToFit(curMask, kMaskWidth, kMaskWidth))
                this.curOpBitmap = BitmapSnapshot(BitmapUtils.scaleToFit(curOp, kMaskWidth, kMaskWidth))
            }
        }

        /**
         * Restores the after-tap state into oldMask and grabcutOperBitmap, then rebases stroke
         * replays on it before refreshing.
         */
        override fun perform() {
            showLoading(true)
            curMask.drawInto(oldMask)
            curOpBitmap?.drawInto(grabcutOperBitmap)
            BitmapUtils.drawSource(oldMask, null, currentShowMask, null)

            val cur = BitmapUtils.scaleToFit(grabcutOperBitmap, kMaskWidth, kMaskWidth)
            baseGrabcutBitmap = BitmapSnapshot(cur)

            processAsync(object : ResultCallback<Bitmap> {
                override fun onResult(result: Bitmap?) {
                    refreshDisplay()
                }
            }, true)
        }

        /**
         * Restores the before-tap state in the same way as perform, including the rebase of
         * baseGrabcutBitmap, so strokes made afterwards replay over the restored bitmap.
         */
        override fun undo() {
            showLoading(true)
            savedMask.drawInto(oldMask)
            savedOp.drawInto(grabcutOperBitmap)
            BitmapUtils.drawSource(oldMask, null, currentShowMask, null)

            val cur = BitmapUtils.scaleToFit(grabcutOperBitmap, kMaskWidth, kMaskWidth)
            baseGrabcutBitmap = BitmapSnapshot(cur)

            processAsync(object : ResultCallback<Bitmap> {
                override fun onResult(result: Bitmap?) {
                    refreshDisplay()
                }

            }, true)
        }

        /**
         * Runs after the property declarations above, so the constructor's snapshots are taken at
         * creation time, which is before the tap changes anything.
         */
        init {
            if (lastMask.width <= kMaskWidth && lastMask.height <= kMaskWidth) {
                savedMask = BitmapSnapshot(lastMask)
                savedOp = BitmapSnapshot(lastOp)
            } else {
                //缩放mask的值
                savedMask = BitmapSnapshot(BitmapUtils.scaleToFit(lastMask, kMaskWidth, kMaskWidth))
                savedOp = BitmapSnapshot(BitmapUtils.scaleToFit(lastOp, kMaskWidth, kMaskWidth))
            }

        }
    }

    companion object {
        /**
         * Runs on threadPool. cur must be non-null, because the native call receives it through a
         * non-null assertion.
         */
        fun runGrabCut(owner: GrabcutMatteMethod, cur: Bitmap?, action: ActionCallback?) {
            // Cleared before each run so the native call writes into an empty mask.
            owner.resizedMaskBitamp.eraseColor(Color.TRANSPARENT)
            val handle: Long
            val method = owner
            // The native handle is shared with resetState and with releaseGrabCut, so every read
            // or write of grabCutHandler goes under lockGrab. The existing handle is passed in so
            // the native side can continue from the previous state.
            synchronized(method.lockGrab) {
                handle = NativeMethods.grabCut(owner.grabCutHandler,
                        owner.imageForGrabCut,
                        cur!!,
                        owner.resizedMaskBitamp,
                        owner.kMaskColor)
                // A zero handle from the native call means no state is kept, so any previous
                // handle is finished and cleared. Otherwise the returned handle is stored for
                // the next call, here under the same lock, so that a reset or release that waited
                // for this run finishes it and nothing stores it again afterwards.
                if (handle == 0L && owner.grabCutHandler != 0L) {
                    NativeMethods.finishGrabCut(owner.grabCutHandler)
                    owner.grabCutHandler = 0L
                } else {
                    owner.grabCutHandler = handle
                }
            }
            // Scales the small result back to the size of the stroke bitmap, which equals the
            // source size, before it is written into oldMask off the main thread.
            val scaledMask = Bitmap.createScaledBitmap(owner.resizedMaskBitamp, owner.grabcutOperBitmap.width, owner.grabcutOperBitmap.height, true)
            BitmapUtils.drawSource(scaledMask, null, owner.oldMask, null)
            // The display mask and the refresh are updated on the main thread, and the caller's
            // action runs only after processAsync reports back.
            ThreadUtils.runOnMain {
                BitmapUtils.drawSource(owner.oldMask, null, owner.currentShowMask, null)
                owner.processAsync(object : ResultCallback<Bitmap> {
                    override fun onResult(result: Bitmap?) {
                        owner.refreshDisplay()
                        action?.onAction()
                    }

                }, true)
            }
        }

        /**
         * Finishes the native state at most once; the zero check under the lock makes repeated
         * calls do nothing.
         */
        fun releaseGrabCut(owner: GrabcutMatteMethod) {
            synchronized(owner.lockGrab) {
                if (owner.grabCutHandler != 0L) {
                    NativeMethods.finishGrabCut(owner.grabCutHandler)
                    owner.grabCutHandler = 0L
                }
            }
        }
    }

    /**
     * Kotlin runs initializers in the order they are declared, and this block comes after
     * kMaskWidth and grabcutOperBitmap. If it were moved above them, it would read kMaskWidth as
     * 0.
     */
    init {
        prepareGrabCutImages()
    }

    /**
     * Both the source and the stroke bitmap are scaled with BitmapUtils.scaleBitmap and
     * kMaskWidth, so the native image and mark inputs come out at matching sizes.
     */
    fun prepareGrabCutImages() {
        val cur = BitmapUtils.scaleBitmap(srcbitmap, kMaskWidth, kMaskWidth)
        imageForGrabCut = cur
        resizedMaskBitamp = BitmapPool.obtainArgb8888(imageForGrabCut.width, imageForGrabCut.height)
    }
}
