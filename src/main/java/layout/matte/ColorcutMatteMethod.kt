/*
 * Colour-cut matte method that hands its dependencies to `BaseMatteMethodMenusUI`. When shown, it
 * runs the base async processing behind the loading dialog. It then opens the cutout screen on
 * `output_bitmap`. The user's choice returns through `ColorcutResultCallback`, which rewrites the
 * masks.
 */
package layout.matte

import app.matte.MatteCutout
import app.matte.MatteFragment
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.ui.ViewStack
import com.wang.avi.AVLoadingIndicatorView
import callback.ResultCallback
import java.lang.ref.WeakReference
import callback.ActionCallback
import app.undo.UndoManager
import app.dialog.LoadingDialog

class ColorcutMatteMethod(
    context: Context,
    weakOwner: WeakReference<MatteFragment>,
    undoManager: UndoManager,
    loadingDialog: LoadingDialog,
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

    /**
     * This method reports no identifier.
     */
    override val identifier: Any?
        get() = null


    /**
     * `isMultitimes` is not used here; the cutout selection is cleared whether the method is shown
     * or hidden.
     */
    override fun switchView(show: Boolean, isMultitimes: Boolean) {
        if (show) {
            applyColorcut(true)
        }
        setCutoutSelected(false)
    }

    /**
     * The dialog stays up during `processAsync` and is dismissed only when its result arrives. The
     * cutout screen is opened only after that. `activity` must be non-null by then or `!!` throws.
     */
    fun applyColorcut(show: Boolean) {
        loadingDialog.show()
        processAsync(ResultCallback {
            loadingDialog.dismiss()
            MatteCutout.showMatteCutout(containerId, output_bitmap, activity!!, ColorcutResultCallback(this@ColorcutMatteMethod))
        })
    }

}
