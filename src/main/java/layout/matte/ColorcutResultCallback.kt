/*
 * Handles the cutout screen's result. When the result holds at least one selection, the method's
 * masks are rebuilt on its thread pool, and the draw view is updated on the UI thread afterwards.
 */
package layout.matte

import android.graphics.Color
import app.matte.CutoutResult
import app.matte.DefaultColors
import callback.ResultCallback
import com.elrirel.natives.NativeMethods
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.TaskRunner

class ColorcutResultCallback(private val method: ColorcutMatteMethod) :
    ResultCallback<CutoutResult> {
    override fun onResult(result: CutoutResult?) {
        // The selection state is cleared for every result. A null or empty result ends here
        // without showing the loading dialog.
        method.setCutoutSelected(false)
        if (result != null && result.getSelections().isNotEmpty()) {
            method.loadingDialog.show()
            method.threadPool.submit { applyColorMask(method, result) }
        }
    }

    companion object {
        private fun applyColorMask(method: ColorcutMatteMethod, result: CutoutResult) {
            // Order matters: `oldMask` is cleared, then filled by the native call from the result
            // bitmap. It is then copied into `currentShowMask`, and the result bitmap into
            // `output_bitmap`.
            method.oldMask!!.eraseColor(Color.TRANSPARENT)
            NativeMethods.setColorByMask(method.oldMask, DefaultColors.defaultColor, result.getResultBitmap(), true)
            BitmapUtils.drawSource(method.oldMask, null, method.currentShowMask, null)
            BitmapUtils.drawSource(result.getResultBitmap(), null, method.output_bitmap, null)
            // Updating the view and dismissing the dialog are handed to the UI thread because this
            // runs on a pool thread.
            TaskRunner.runOnUiThread { refreshMaskView(method) }
        }

        private fun refreshMaskView(method: ColorcutMatteMethod) {
            method.drawView.maskBitmap = method.currentShowMask
            method.loadingDialog.dismiss()
        }
    }
}
