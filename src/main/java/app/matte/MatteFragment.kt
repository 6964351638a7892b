/*
 * Runs a mask-editing screen for one frame of a decoded animation. On view creation it takes
 * source, output and mask bitmaps from a pool, then decodes the frame and merges any given mask in
 * the background while a loading dialog blocks input. The color-cut, grab-cut and one-key modes
 * are each built over the same bitmaps, draw view and undo history, then pushed on a view stack
 * that back presses unwind first. A segmenter is created in the background unless the caller
 * passed one, and only a self-created one is stopped on destroy.
 */
package app.matte

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import lifecycle.BannerAdHelper
import app.dialog.LoadingDialog
import app.editor.BackHandler
import app.lorrelin.BitmapPool
import com.elrirel.ActivityResultListener
import app.ui.ViewStack
import app.undo.UndoManager
import callback.ResultCallback
import callback.TripleResultCallback
import com.elrirel.R
import com.elrirel.analytics.CreationAnalytics
import com.elrirel.natives.NativeMethods
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.ThreadUtils
import com.wang.avi.AVLoadingIndicatorView
import java.lang.ref.WeakReference
import layout.matte.BaseMatteMethodMenusUI
import layout.matte.ColorcutMatteMethod
import layout.matte.GrabcutMatteMethod
import layout.matte.OneKeyMatteMethod
import layout.matte.matte_draw_view
import pl.droidsonroids.gif.FrameDecoder

class MatteFragment: Fragment, ActivityResultListener, BackHandler {
    lateinit var drawView: matte_draw_view
    lateinit var drawcontainer: ViewGroup
    lateinit var eraserZoomView: ImageView
    lateinit var undoview: View
    lateinit var redoview: View
    lateinit var resetview: View

    private val containerId: Int
    /**
     * Index of the frame that seekToFrame decodes into srcbitmap.
     */
    private val frameIndex: Long
    private val gifDrawable: FrameDecoder
    /**
     * Receives source, output and previousMask, in that order, when the user confirms with a
     * non-empty mask; may be null.
     */
    val resultCallback: TripleResultCallback<Bitmap, Bitmap, Bitmap>?
    lateinit var srcbitmap: Bitmap
    /**
     * Mask shown in the draw view; onCreateView fills it by drawing previousMask over it.
     */
    lateinit var currentShowMask: Bitmap
    lateinit var output_bitmap: Bitmap
    /**
     * Stays null only until onCreateView, which either recolors the given mask or allocates a
     * blank one; later code dereferences it with !!.
     */
    var previousMask: Bitmap?
    private var segmentation: MaskSegmenter?
    lateinit var viewContainer: RelativeLayout
    private var previewDialog: AlertDialog? = null
    /**
     * True only when the caller supplied the segmenter, so onDestroy leaves that instance running.
     */
    private val keepSegmentation: Boolean
    lateinit var zoomBitmap: Bitmap
    /**
     * Volatile so the polling loop in runOneKeyMatte sees the false written by onDestroy and stops
     * waiting.
     */
    @Volatile
    private var running = true
    /**
     * Shared by all three editing modes and cleared each time one starts.
     */
    private val editHistory = UndoManager()
    lateinit var viewStack: ViewStack
    lateinit var aviLoading: AVLoadingIndicatorView
    private var viewsReady = false
    private var matteMethod: BaseMatteMethodMenusUI? = null

    private var bannerAd: BannerAdHelper? = null
    lateinit var loadingDialog: LoadingDialog

    constructor(containerId: Int,
                frameIndex: Long,
                drawable: FrameDecoder,
                oldMask: Bitmap?,
                onResult: TripleResultCallback<Bitmap, Bitmap, Bitmap>?,
                imageSegmentation: MaskSegmenter?) : super() {
        this.containerId = containerId
        this.frameIndex = frameIndex
        this.gifDrawable = drawable
        this.previousMask = oldMask
        this.resultCallback = onResult
        this.segmentation = imageSegmentation
        // Caps the shared history size at 10.
        editHistory.maxSize = 10
        keepSegmentation = if(segmentation == null) {
            false
        } else {
            true
        }
    }

    /**
     * Resets the active mode, makes both masks fully transparent, rebinds the draw view to the
     * empty mask and the source, and redraws the output as the plain source, so nothing remains
     * cut out.
     */
    private fun clearMask() {
        matteMethod?.resetState()
        currentShowMask.eraseColor(Color.TRANSPARENT)
        previousMask!!.eraseColor(Color.TRANSPARENT)
        drawView.maskBitmap = currentShowMask
        drawView.setImage(srcbitmap)
        drawView.updateAttacher()
        drawView.invalidate()
        BitmapUtils.drawSource(srcbitmap, null, output_bitmap, null)
    }

    /**
     * With saved true and at least one opaque pixel in previousMask, shows loading, takes the
     * output from deliverMask, pops this fragment and then calls resultCallback; otherwise it only
     * pops, and the callback is not called.
     */
    fun exitEditor(saved: Boolean) {
        if(saved && BitmapUtils.hasOpaqueArea(previousMask)) {
            loadingDialog.show()
            deliverMask(object : ResultCallback<Bitmap> {
                override fun onResult(result: Bitmap) {
                    loadingDialog.dismiss()
                    activity!!.supportFragmentManager.popBackStackImmediate()
                    resultCallback?.onResult(srcbitmap, result, previousMask)
                }
            })
        } else {
            activity!!.supportFragmentManager.popBackStackImmediate()
        }
    }

    /**
     * Clears the history first, so the new mode starts with no undo entries, then hands it the
     * fragment through a weak reference along with the shared bitmaps and views.
     */
    fun startColorcutMethod() {
        editHistory.clearAll()
        val baseMatteMethod = ColorcutMatteMethod(context!!,
                WeakReference<MatteFragment>(this),
                editHistory,
                loadingDialog,
                containerId,
                activity!!,
                srcbitmap,
                currentShowMask,
                output_bitmap,
                previousMask!!,
                zoomBitmap,
                viewStack,
                aviLoading,
                eraserZoomView,
                drawView,
                drawcontainer)
        // Becomes the top of the view stack, so the next back press pops this mode before any exit
        // dialog appears.
        viewStack.push(baseMatteMethod)
        matteMethod = baseMatteMethod
    }

    fun startGrabcutMethod() {
        editHistory.clearAll()
        val baseMatteMethod = GrabcutMatteMethod(context!!,
                WeakReference<MatteFragment>(this),
                editHistory,
                loadingDialog,
                containerId,
                activity!!,
                srcbitmap,
                currentShowMask,
                output_bitmap,
                previousMask!!,
                zoomBitmap,
                viewStack,
                aviLoading,
                eraserZoomView,
                drawView,
                drawcontainer)
        viewStack.push(baseMatteMethod)
        matteMethod = baseMatteMethod
    }

    // Builds the output from the source and the best available mask, then reports it on the main thread
    fun deliverMaskAsync(action: ResultCallback<Bitmap>) {
        // previousMask wins over currentShowMask. For example, with an empty previous mask and
        // painted strokes in the shown mask, the strokes are used. With neither opaque, the output
        // is the plain source. The result is output_bitmap itself.
        ThreadUtils.runBackground(Runnable {
            if (BitmapUtils.hasOpaqueArea(previousMask)) {
                NativeMethods.copyImageWithMask(srcbitmap, output_bitmap, previousMask)
            } else if (BitmapUtils.hasOpaqueArea(currentShowMask)) {
                NativeMethods.copyImageWithMask(srcbitmap, output_bitmap, currentShowMask)
            } else {
                BitmapUtils.drawSource(srcbitmap, null, output_bitmap, null)
            }
            ThreadUtils.runOnMain(Runnable {
                action.onResult(output_bitmap)
            })
        })
    }

    /**
     * Hands back output_bitmap as it stands, at once and on the calling thread, without
     * compositing again. Its content is whatever deliverMaskAsync or the editing modes last wrote.
     */
    fun deliverMask(action: ResultCallback<Bitmap>) {
        action.onResult(output_bitmap)
    }

    /**
     * Needs srcbitmap already allocated, because zoomBitmap at the end is sized from it;
     * onCreateView allocates it before calling here.
     */
    private fun initViews(rootView: View) {
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        aviLoading = rootView.findViewById(R.id.avi_loading)!!
        viewsReady = true
        viewContainer = rootView.findViewById(R.id.viewcontainer)!!
        viewStack = ViewStack(viewContainer)
        val cancel: TextView = rootView.findViewById(R.id.cancel)!!
        // Leaves without calling resultCallback.
        cancel.setOnClickListener { activity!!.supportFragmentManager.popBackStack() }
        val ok: TextView = rootView.findViewById(R.id.ok)!!
        ok.setOnClickListener { exitEditor(true) }
        val preview = rootView.findViewById<View>(R.id.matte_preview)!!
        preview.setOnClickListener {
            showPreviewDialog()
        }
        undoview = rootView.findViewById(R.id.undo)!!
        undoview.setOnClickListener(View.OnClickListener { editHistory.undoTop() })
        redoview = rootView.findViewById(R.id.redo)!!
        redoview.setOnClickListener(View.OnClickListener { editHistory.redo() })
        // After each history change, enables undo and redo only when the history allows them.
        editHistory.setListener {
            redoview.setEnabled(editHistory.canRedo())
            undoview.setEnabled(editHistory.canUndo())
        }
        initBanner(rootView)
        drawView = matte_draw_view(context!!)
        drawcontainer = rootView.findViewById(R.id.contentcontainer)!!
        var params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        drawView!!.setLayoutParams(params)
        drawcontainer.addView(drawView)
        rootView.findViewById<ViewGroup>(R.id.onekeycontainer)!!.setOnClickListener {
            runOneKeyMatte()
        }
        rootView.findViewById<ViewGroup>(R.id.add)!!.setOnClickListener(View.OnClickListener { startGrabcutMethod() })
        rootView.findViewById<ViewGroup>(R.id.colorcutout)!!.setOnClickListener(View.OnClickListener { startColorcutMethod() })
        eraserZoomView = rootView.findViewById(R.id.zoomview)!!
        resetview = rootView.findViewById(R.id.reset)!!
        resetview.setOnClickListener(View.OnClickListener { clearMask() })
        eraserZoomView.setVisibility(View.INVISIBLE)
        zoomBitmap = BitmapPool.obtainArgb8888(srcbitmap.getWidth(), srcbitmap.getHeight())
    }

    /**
     * Returns early while any loading indicator is up. The image is capped at 3/5 of the root
     * height, e.g. a 1000 px root gives 600 px, and output_bitmap is scaled to fit the root width
     * and that height.
     */
    fun showPreviewDialog() {
        val rootView = view
        if (rootView == null || loadingDialog.isShowing() || aviLoading.getVisibility() == View.VISIBLE)
            return
        val container = ImageView(rootView.context)
        container.adjustViewBounds = true
        container.maxHeight = rootView.height * 3 / 5
        container.scaleType = ImageView.ScaleType.FIT_CENTER
        container.setBackgroundResource(R.drawable.repeat_bg)
        val fitBitmap = BitmapUtils.scaleToFit(output_bitmap, rootView.width, container.maxHeight)
        container.setImageBitmap(fitBitmap)

        previewDialog = AlertDialog.Builder(rootView.context)
                .setTitle(R.string.preview)
                .setView(container)
                .setPositiveButton(R.string.back, null)
                .show()
        if (previewDialog != null) {
            // Drops the reference once the dialog closes, so onDestroyView only dismisses a dialog
            // still on screen.
            previewDialog!!.setOnDismissListener { previewDialog = null }
        }
        CreationAnalytics.logEvent("cutout", "preview")
    }

    /**
     * INVISIBLE rather than GONE keeps the tools' layout space while they are hidden.
     */
    fun setToolsVisible(vis: Boolean) {
        if(vis) {
            undoview!!.setVisibility(View.VISIBLE)
            redoview!!.setVisibility(View.VISIBLE)
            resetview.setVisibility(View.VISIBLE)
        } else {
            undoview!!.setVisibility(View.INVISIBLE)
            redoview!!.setVisibility(View.INVISIBLE)
            resetview.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Shows the banner container and attaches the ad view to it through the activity.
     */
    fun initBanner(view: View) {
        bannerAd = BannerAdHelper()
        val container: FrameLayout = view.findViewById(R.id.bannerContainer)!!
        container.setVisibility(View.VISIBLE)
        bannerAd!!.attachAdView(activity, container)
    }

    /**
     * Back handling: when the view stack pops a mode, that press only closes the mode. Otherwise
     * it shows the exit dialog, whose save-and-exit button calls exitEditor(false), which pops
     * without calling the result callback. Returns false on both paths.
     */
    override fun test(): Boolean {
        if(viewStack.pop()) {
            return false
        }
        val dialog = Dialog(context!!, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_exit_cutout)
        val cancelText: View = dialog.findViewById(R.id.cancel_text)!!
        cancelText.setOnClickListener { dialog.dismiss() }
        val saveAndExit: View = dialog.findViewById(R.id.save_and_exit)!!
        saveAndExit.setOnClickListener {
            dialog.dismiss()
            exitEditor(false)
        }
        dialog.setCancelable(true)
        dialog.show()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Source and output take the decoder's frame size and must exist before initViews runs.
        srcbitmap = BitmapPool.obtainArgb8888(gifDrawable.width, gifDrawable.height)
        output_bitmap = BitmapPool.obtainArgb8888(gifDrawable.width, gifDrawable.height)
        val rootView = inflater.inflate(R.layout.fragment_image_matte, container, false)
        initViews(rootView)
        loadingDialog = LoadingDialog(context)
        loadingDialog.setLoadingStyle(LoadingDialog.LOADING_STYLE)
        // Blocks input until the first composite finishes; it becomes cancelable only in the
        // callback below.
        loadingDialog.show()
        loadingDialog.setCancelable(false)

        currentShowMask = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)

        // A given mask has its non-transparent pixels recolored to DefaultColors.defaultColor;
        // without one, a blank mask the size of the source is allocated.
        if(previousMask != null) {
            NativeMethods.replaceNonTransparentColor(previousMask, DefaultColors.defaultColor)
        } else {
            previousMask = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
        }
        // Copies the stored mask into the shown mask, decodes the frame into srcbitmap, then
        // composites the output. The main-thread callback binds the images, enables preview and
        // closes the loading dialog.
        ThreadUtils.runAsync(Runnable {
            NativeMethods.drawImageOverOrignal(currentShowMask, previousMask)
            gifDrawable.seekToFrame(srcbitmap, frameIndex)
            deliverMaskAsync(object : ResultCallback<Bitmap> {
                override fun onResult(result: Bitmap) {
                    drawView.setImage(srcbitmap)
                    drawView.maskBitmap = currentShowMask
                    val preview = rootView.findViewById<View>(R.id.matte_preview)!!
                    preview.setEnabled(true)
                    loadingDialog.setCancelable(true)
                    loadingDialog.dismiss()
                }
            })
        })
        // Builds a segmenter only when none was passed in; the lock keeps the null check and
        // assignment together.
        ThreadUtils.runBackground(Runnable {
            synchronized(this) {
                if(segmentation == null) {
                    segmentation = MaskSegmenter(context!!)
                }
            }
        })

        return rootView
    }

    /**
     * Clearing running ends any wait in runOneKeyMatte. Only a segmenter this fragment created is
     * stopped and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        running = false
        if(!keepSegmentation && segmentation != null) {
            segmentation!!.stop()
            segmentation = null
        }
    }

    /**
     * Dismisses an open preview before the view it was built from goes away.
     */
    override fun onDestroyView() {
        if (previewDialog != null) {
            previewDialog!!.dismiss()
        }
        previewDialog = null
        super.onDestroyView()
    }

    /**
     * If the segmenter is not ready, shows loading and checks every 100 ms in the background until
     * it appears or the fragment is destroyed. The mode starts on the main thread only if the
     * fragment is still running.
     */
    fun runOneKeyMatte() {
        if(segmentation == null) {
            loadingDialog.show()
            ThreadUtils.runBackground(Runnable {
                // Wait for the segmenter that is being created in the background
                while (running) {
                    if (segmentation == null) {
                        Thread.sleep(100)
                    } else {
                        break
                    }
                }
                ThreadUtils.runOnMain(Runnable {
                    loadingDialog.dismiss()
                    if(running) {
                        startOneKeyMethod()
                    }
                })
            })
        } else {
            startOneKeyMethod()
        }
    }

    /**
     * Dereferences segmentation with !!, so callers reach here only once it is set, as
     * runOneKeyMatte arranges.
     */
    fun startOneKeyMethod() {
        editHistory.clearAll()
        val baseMatteMethod = OneKeyMatteMethod(context!!,
                WeakReference<MatteFragment>(this),
                editHistory,
                loadingDialog,
                segmentation!!,
                containerId,
                activity!!,
                srcbitmap,
                currentShowMask,
                output_bitmap,
                previousMask!!,
                zoomBitmap,
                viewStack,
                aviLoading,
                eraserZoomView,
                drawView,
                drawcontainer)
        viewStack.push(baseMatteMethod)
        matteMethod = baseMatteMethod
    }
}
