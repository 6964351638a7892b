/*
 * Extends the shared matte menu UI with a mode whose only own work is running the segmenter.
 * Showing it starts segmentAll, which segments on a worker thread and copies the mask into
 * oldMask, then back on the UI thread hides the loading dialog and calls postMaskUpdate.
 */
package layout.matte

import app.matte.MaskSegmenter
import app.matte.MatteFragment
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.ui.ViewStack
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.ThreadUtils
import com.wang.avi.AVLoadingIndicatorView
import java.lang.ref.WeakReference
import callback.ActionCallback
import app.undo.UndoManager
import app.dialog.LoadingDialog

/**
 * The one-key matte: when shown, the segmenter (the AI matting model) finds the subject of the
 * picture and its mask becomes the editing mask; the brush, feather and the other tools then refine it.
 */
class OneKeyMatteMethod(
    context: Context,
    weakOwner: WeakReference<MatteFragment>,
    undoManager: UndoManager,
    loadingDialog: LoadingDialog,
    val segmenter: MaskSegmenter,
    containerId: Int,
    activity: FragmentActivity,
    srcbitmap: Bitmap,
    currentShowMask: Bitmap,
    output_bitmap: Bitmap,
    oldMask: Bitmap,
    zoomBitmap: Bitmap,
    viewStack: ViewStack,
    aviLoading: AVLoadingIndicatorView,
    eraserZoomView: ImageView,
    drawView: matte_draw_view,
    drawcontainer: View,
    callOnBack: ActionCallback? = null
) :
    BaseMatteMethodMenusUI(
        context, weakOwner, undoManager, containerId, activity, loadingDialog, srcbitmap,
        currentShowMask, output_bitmap, oldMask, zoomBitmap, viewStack, aviLoading,
        eraserZoomView, drawView, drawcontainer, callOnBack
    ) {

    override val identifier: Any?
        get() = null

    override fun switchView(show: Boolean, isMultitimes: Boolean) {
        if (show) {
            // Segmentation runs each time the view is shown; hiding only calls
            // setCutoutSelected(false) below.
            segmentAll()
        }
        setCutoutSelected(false)
    }

    /** Runs the segmenter on the whole picture and puts its mask in place of the editing mask. */
    fun segmentAll() {
        loadingDialog.show()
        threadPool.submit {
            try {
                val mask = segmenter.segment(srcbitmap, kMaskColor)
                if (mask != null) {
                    // The old mask is cleared before the new one is drawn, so strokes outside the
                    // subject do not survive; a null mask leaves oldMask untouched.
                    oldMask.eraseColor(Color.TRANSPARENT)
                    BitmapUtils.drawSource(mask, null, oldMask, null)
                    // The segmenter's bitmap has been drawn into oldMask and is no longer needed.
                    mask.recycle()
                }
            } finally {
                // In finally, so the dialog is dismissed and the view refreshed even if segment
                // throws.
                ThreadUtils.runOnUiThread(Runnable {
                    loadingDialog.dismiss()
                    postMaskUpdate()
                })
            }
        }
    }
}
